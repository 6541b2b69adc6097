/*
 * Holds one promotion entry as a set of string fields and converts it to and from a flat JSON
 * object whose keys are the KEY_ constants. setJson fills the fields from such an object, and
 * toJsonObject or toJsonString write them back under the same keys. An object written by either
 * serializer can therefore be read again by setJson, as long as every required field is non-null.
 * Flags are kept as text such as "false" rather than as booleans. The reward count is kept as
 * decimal text that increseRewardCount parses, bumps and writes back, and the two dump methods
 * only print the current state to the debug log.
 */
package com.evtato.tagcp.data;

import com.evtato.tagcp.common.LOG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 프로모션 상품 데이터 클래스
 */
public class CpPromotionProduct
{
    /**
     * These fields start as null and stay so until a setter or setJson assigns them, and the
     * serializers drop null-valued keys, so a fresh instance serializes without them.
     */
    private String _promotionId = null;
    private String _type = null;
    private String _packageName = null;
    private String _markettingUrl = null;
    
    private String _openTime = null;
    private String _closeTime = null;
    private String _updateTime = null;
    
    private String _otherUrl = null;
    
    /**
     * Flag values are strings, and the default "false" is what gets serialized until setJson or a
     * setter replaces it; nothing in this class checks that the text is "true" or "false".
     */
    private String _tryMarketting = "false";
    private String _tryReward = "false";
    private String _todayNotShow = "false";
    private String _rewardItem = "";
    /**
     * Must stay parseable decimal text because increseRewardCount reads it with Integer.parseInt;
     * the default "1" becomes "2" after one call.
     */
    private String _rewardCount = "1";
    
    private String _downloadHtml = "false";
    
    /**
     * The default "0" for both ids is what the serializers write whenever neither setJson nor the
     * setters assigned them.
     */
    private String _serverId = "0";
    private String _characterId = "0";
    
    /**
     * Each constant is the JSON key used by setJson, toJsonObject and toJsonString alike, so
     * changing a value makes JSON stored under the old key unreadable by setJson.
     */
    public static final String KEY_PROMOTION_ID = "KEY_PROMOTION_ID";
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";
    public static final String KEY_MARKETTING_URL = "KEY_MARKETTING_URL";
    
    public static final String KEY_OPEN_TIME = "KEY_OPEN_TIME";
    public static final String KEY_CLOSE_TIME = "KEY_CLOSE_TIME";
    public static final String KEY_UPDATE_TIME = "KEY_UPDATE_TIME";
    
    public static final String KEY_OTHER_URL = "KEY_OTHER_URL";
    
    public static final String KEY_TRY_MARKETTING = "KEY_TRY_MARKETTING";
    public static final String KEY_TRY_REWARD = "KEY_TRY_REWARD";
    public static final String KEY_TODAY_NOT_SHOW = "KEY_TODAY_NOT_SHOW";
    public static final String KEY_REWARD_ITEM = "KEY_REWARD_ITEM";
    public static final String KEY_REWARD_COUNT = "KEY_REWARD_COUNT";
    
    public static final String KEY_DOWNLOAD_HTML = "KEY_DOWNLOAD_HTML";
    
    public static final String KEY_SERVER_ID = "KEY_SERVER_ID";
    public static final String KEY_CHARACTER_ID = "KEY_CHARACTER_ID";
    
    public CpPromotionProduct()
    {
    }
    
    /**
     * Parses the stored text, adds one and stores the result back as text, so "5" becomes "6".
     * Non-numeric or null text makes Integer.parseInt throw NumberFormatException, which is not
     * caught here. "2147483647" wraps to "-2147483648" through int overflow.
     */
    public void increseRewardCount()
    {
        int rewardCount = Integer.parseInt(_rewardCount);
        ++rewardCount;
        
        _rewardCount = Integer.toString(rewardCount);
    }
    
    public void setPromotionId(String promotionId)
    {
        _promotionId = promotionId;
    }
    
    public void setType(String type)
    {
        _type = type;
    }
    
    public void setPackageName(String packageName)
    {
        _packageName = packageName;
    }
    
    public void setMarkettingUrl(String markettingUrl)
    {
        _markettingUrl = markettingUrl;
    }
    
    public void setOpenTime(String openTime)
    {
        _openTime = openTime;
    }
    
    public void setCloseTime(String closeTime)
    {
        _closeTime = closeTime;
    }
    
    public void setUpdateTime(String updateTime)
    {
        _updateTime = updateTime;
    }
    
    public void setOtherUrl(String otherUrl)
    {
        _otherUrl = otherUrl;
    }
    
    public void setTryMarketting(String tryMarketting)
    {
        _tryMarketting = tryMarketting;
    }
    
    public void setTryReward(String tryReward)
    {
        _tryReward = tryReward;
    }
    
    public void setTodayNotShow(String todayNotShow)
    {
        _todayNotShow = todayNotShow;
    }
    
    public void setRewardItem(String rewardItem)
    {
        _rewardItem = rewardItem;
    }
    
    public void setDownloadHtml(String downloadHtml)
    {
        _downloadHtml = downloadHtml;
    }
    
    public void setServerId(String serverId)
    {
        _serverId = serverId;
    }
    
    public void setCharacterId(String characterId)
    {
        _characterId = characterId;
    }
    
    public String getPromotionId()
    {
        return _promotionId;
    }
    
    public String getType()
    {
        return _type;
    }
    
    public String getPackageName()
    {
        return _packageName;
    }
    
    public String getMarkettingUrl()
    {
        return _markettingUrl;
    }
    
    public String getOpenTime()
    {
        return _openTime;
    }
    
    public String getCloseTime()
    {
        return _closeTime;
    }
    
    public String getUpdateTime()
    {
        return _updateTime;
    }
    
    public String getOtherUrl()
    {
        return _otherUrl;
    }
    
    public String getTryMarketting()
    {
        return _tryMarketting;
    }
    
    public String getTryReward()
    {
        return _tryReward;
    }
    
    public String getTodayNotShow()
    {
        return _todayNotShow;
    }
    
    public String getRewardItem()
    {
        return _rewardItem;
    }
    
    public String getRewardCount()
    {
        return _rewardCount;
    }
    
    public String getDownloadHtml()
    {
        return _downloadHtml;
    }
    
    public String getServerId()
    {
        return _serverId;
    }

    public String getCharacterId()
    {
        return _characterId;
    }
    
    /**
     * Every key except KEY_OTHER_URL is required, because getString throws JSONException when a
     * key is missing. The exception is caught and logged and the method returns normally. Since
     * assignments run top to bottom, fields read before the missing key hold their new values,
     * while the rest keep whatever they held before.
     */
    public void setJson(JSONObject jsonObj)
    {
        try
        {
            _promotionId = jsonObj.getString(KEY_PROMOTION_ID);
            _type = jsonObj.getString(KEY_TYPE);
            _packageName = jsonObj.getString(KEY_PACKAGE_NAME);
            _markettingUrl = jsonObj.getString(KEY_MARKETTING_URL);
            
            _openTime = jsonObj.getString(KEY_OPEN_TIME);
            _closeTime = jsonObj.getString(KEY_CLOSE_TIME);
            _updateTime = jsonObj.getString(KEY_UPDATE_TIME);
            
            if (jsonObj.has(KEY_OTHER_URL)) // 선택 항목이므로 있을 때만 읽는다.
            {
                // When the key is absent, _otherUrl is left as it was rather than reset to null,
                // so a reused instance keeps the URL from an earlier read.
                _otherUrl = jsonObj.getString(KEY_OTHER_URL);
            }

            _tryMarketting = jsonObj.getString(KEY_TRY_MARKETTING);
            _tryReward = jsonObj.getString(KEY_TRY_REWARD);
            _todayNotShow = jsonObj.getString(KEY_TODAY_NOT_SHOW);
            _rewardItem = jsonObj.getString(KEY_REWARD_ITEM);
            // Taken as text and not parsed here, so a non-numeric value only fails later, when
            // increseRewardCount is called.
            _rewardCount = jsonObj.getString(KEY_REWARD_COUNT);
            
            _downloadHtml = jsonObj.getString(KEY_DOWNLOAD_HTML);
            
            _serverId = jsonObj.getString(KEY_SERVER_ID);
            _characterId = jsonObj.getString(KEY_CHARACTER_ID);
        }
        catch (JSONException e) 
        {
            e.printStackTrace();
            LOG.debug("++ setJson exception : " + e.getMessage());
        }
    }
    
    /**
     * Writes every field under its KEY_ constant. A JSONException from put is caught and logged,
     * and the object built up to that point is still returned.
     */
    public JSONObject toJsonObject()
    {
        JSONObject json = new JSONObject();
        
        try
        {
            json.put(KEY_PROMOTION_ID, _promotionId);
            json.put(KEY_TYPE, _type);
            json.put(KEY_PACKAGE_NAME, _packageName);
            json.put(KEY_MARKETTING_URL, _markettingUrl);
            
            json.put(KEY_OPEN_TIME, _openTime);
            json.put(KEY_CLOSE_TIME, _closeTime);
            json.put(KEY_UPDATE_TIME, _updateTime);
            
            // org.json removes a key when put is given a null value, so an unset other URL is
            // simply omitted, which matches the has check in setJson.
            json.put(KEY_OTHER_URL, _otherUrl);
            
            json.put(KEY_TRY_MARKETTING, _tryMarketting);
            json.put(KEY_TRY_REWARD, _tryReward);
            json.put(KEY_TODAY_NOT_SHOW, _todayNotShow);
            json.put(KEY_REWARD_ITEM, _rewardItem);
            json.put(KEY_REWARD_COUNT, _rewardCount);
            
            json.put(KEY_DOWNLOAD_HTML, _downloadHtml);
            
            json.put(KEY_SERVER_ID, _serverId);
            json.put(KEY_CHARACTER_ID, _characterId);
        }
        catch (JSONException e1) 
        {
            e1.printStackTrace();
            LOG.debug("++ toJsonObject exception : " + e1.getMessage()); 
        }
        
        return json;
    }
    
    /**
     * Builds the same key set as toJsonObject and returns its text form. A field added to one
     * serializer must be added to the other and to setJson, or round trips through stored JSON
     * lose it.
     */
    public String toJsonString()
    {
        JSONObject json = new JSONObject();
        
        try
        {
            json.put(KEY_PROMOTION_ID, _promotionId);
            json.put(KEY_TYPE, _type);
            json.put(KEY_PACKAGE_NAME, _packageName);
            json.put(KEY_MARKETTING_URL, _markettingUrl);
            
            json.put(KEY_OPEN_TIME, _openTime);
            json.put(KEY_CLOSE_TIME, _closeTime);
            json.put(KEY_UPDATE_TIME, _updateTime);
            
            json.put(KEY_OTHER_URL, _otherUrl);
            
            json.put(KEY_TRY_MARKETTING, _tryMarketting);
            json.put(KEY_TRY_REWARD, _tryReward);
            json.put(KEY_TODAY_NOT_SHOW, _todayNotShow);
            json.put(KEY_REWARD_ITEM, _rewardItem);
            json.put(KEY_REWARD_COUNT, _rewardCount);
            
            json.put(KEY_DOWNLOAD_HTML, _downloadHtml);
            
            json.put(KEY_SERVER_ID, _serverId);
            json.put(KEY_CHARACTER_ID, _characterId);
        }
        catch (JSONException e1) 
        {
            LOG.debug("++ toJsonObject exception : " + e1.getMessage()); 
            e1.printStackTrace();
        }
        
        return json.toString();
    }
    
    //디버그 정보 출력
    public void dumpLog()
    {
        // Only reads state and writes one LOG.debug line per field under a start marker;
        // _rewardCount is not among the printed fields.
        LOG.debug(">> dumpLog");
        LOG.debug("++ _promotionId      : " + _promotionId); 
        LOG.debug("++ _type             : " + _type); 
        LOG.debug("++ _packageName      : " + _packageName); 
        LOG.debug("++ _markettingUrl    : " + _markettingUrl); 
        
        LOG.debug("++ _openTime         : " + _openTime); 
        LOG.debug("++ _closeTime        : " + _closeTime); 
        LOG.debug("++ _updateTime       : " + _updateTime); 
        
        LOG.debug("++ _otherUrl     \t: " + _otherUrl); 
        
        LOG.debug("++ _tryMarketting    : " + _tryMarketting); 
        LOG.debug("++ _tryReward        : " + _tryReward); 
        LOG.debug("++ _todayNotShow     : " + _todayNotShow);
        LOG.debug("++ _rewardItem       : " + _rewardItem); 
        
        LOG.debug("++ _downloadHtml     : " + _downloadHtml); 
        
        LOG.debug("++ _serverId         : " + _serverId); 
        LOG.debug("++ _characterId      : " + _characterId); 
    }
    
    //중요한 디버그 정보만 출력
    public void dumpEssentialLog()
    {
        // Prints only the identifying fields and the three flags between start and end markers,
        // giving a shorter trace than dumpLog.
        LOG.debug(">> promotion product");
        LOG.debug("++ _promotionId      : " + _promotionId); 
        LOG.debug("++ _type             : " + _type); 
        LOG.debug("++ _packageName      : " + _packageName); 
        
        LOG.debug("++ _tryMarketting    : " + _tryMarketting); 
        LOG.debug("++ _tryReward        : " + _tryReward); 
        LOG.debug("++ _downloadHtml     : " + _downloadHtml); 
        LOG.debug("-- end");
    }
}
