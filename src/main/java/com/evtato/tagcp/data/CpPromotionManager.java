/*
 * Keeps two in-memory lists of promotion products, events and promotions, in one lazily created
 * shared instance. Callers fill the lists with set or add, then look entries up by index, by
 * promotion id, by type "N" or by a "true" try flag. Removing a single entry also deletes a file
 * named after its id plus ".html" in the app files directory. savePromotionInfo drops entries
 * whose close date is before today, writes both lists as one JSON array through
 * InternalStorage.setCacheFile, and deletes that cache instead when both lists end up empty.
 */
package com.evtato.tagcp.data;

import android.content.Context;

import com.evtato.tagcp.common.FEATURES;
import com.evtato.tagcp.common.InternalStorage;
import com.evtato.tagcp.common.LOG;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class CpPromotionManager {

	private static CpPromotionManager m_instance = null;

	/**
	 * Created on the first call. Later calls return the same object, so every caller shares both
	 * lists.
	 */
	public static CpPromotionManager getInstance() {
		if (m_instance == null) {
			m_instance = new CpPromotionManager();
		}
		return m_instance;
	}

	private CpPromotionManager() {
		_eventList = new ArrayList<CpPromotionProduct>();
		_promotionList = new ArrayList<CpPromotionProduct>();
	}

	/****************************************************************************************************
	 * 
	 * Event Function
	 * 
	 ****************************************************************************************************/

	private ArrayList<CpPromotionProduct> _eventList;

	public int getEventListSize() {
		return _eventList.size();
	}

	/**
	 * The current list is cleared first, then the passed list object itself is stored without a
	 * copy. Later changes the caller makes to it show here.
	 */
	public void setEventList(ArrayList<CpPromotionProduct> eventList) {
		removeEventList();
		_eventList = eventList;
	}

	/**
	 * Returns the live list, so changes made through it affect this manager directly.
	 */
	public ArrayList<CpPromotionProduct> getEventList() {
		return _eventList;
	}

	public void addEventProduct(CpPromotionProduct event) {
		_eventList.add(event);
	}

	// Event remove 
	public void removeEvent(Context context, CpPromotionProduct event) {
		// Nothing is done when the list is empty. Otherwise the file is deleted by id, for example
		// "P1" gives files/P1.html, even if the event is not in the list.
		if (!_eventList.isEmpty()) {
			String fileName = event.getPromotionId() + ".html";
			File fileDir = context.getFilesDir();
			File file = new File(fileDir, fileName);
			if (file.exists()) {
				file.delete();
			}

			_eventList.remove(event);
		}
	}

	public void removeEventList() {
		if (!_eventList.isEmpty()) {
			_eventList.clear();
		}
	}

	public CpPromotionProduct objectAtEventIndex(int index) {
		// Returns null only for an empty list. An out-of-range index on a non-empty list throws
		// IndexOutOfBoundsException.
		return (_eventList.isEmpty()) ? null : _eventList.get(index);
	}

	public CpPromotionProduct objectAtEventId(String pid) {
		if (!_eventList.isEmpty()) {
			for (int i = 0; i < _eventList.size(); i++) {
				CpPromotionProduct pd = _eventList.get(i);
				if (pd.getPromotionId().equals(pid)) {
					return pd;
				}
			}

			return null;
		}
		return null;
	}

	public String getNoticeID() {

		if (!_eventList.isEmpty()) {
			for (int i = 0; i < _eventList.size(); i++) {
				CpPromotionProduct pd = _eventList.get(i);
				// Returns the id of the first event whose type is "N", or null when there is none.
				if (pd.getType().equals("N")) {
					return pd.getPromotionId();
				}
			}

			return null;
		}
		return null;
	}

	/****************************************************************************************************
	 * 
	 * Promotion Function
	 * 
	 ****************************************************************************************************/

	private ArrayList<CpPromotionProduct> _promotionList;

	public int promotionListSize() {
		return _promotionList.size();
	}

	public void setPromotionList(ArrayList<CpPromotionProduct> promotionList) {
		removePromotionList();
		_promotionList = promotionList;
	}

	public ArrayList<CpPromotionProduct> getPromotionList() {
		return _promotionList;
	}

	public void addPromotionProduct(CpPromotionProduct product) {
		_promotionList.add(product);
	}

	// promotion remove 

	public void removePromotionProduct(Context context,
			CpPromotionProduct product) {
		// Same rule as removeEvent: an empty list skips both the file deletion and the removal.
		if (!_promotionList.isEmpty()) {
			String fileName = product.getPromotionId() + ".html";
			File fileDir = context.getFilesDir();
			File file = new File(fileDir, fileName);
			if (file.exists()) {
				file.delete();
			}

			_promotionList.remove(product);
		}
	}

	public void removePromotionList() {
		if (!_promotionList.isEmpty()) {
			_promotionList.clear();
		}
	}

	public CpPromotionProduct objectAtPromotionIndex(int index) {
		return (_promotionList.isEmpty()) ? null : _promotionList.get(index);
	}

	public CpPromotionProduct objectAtPromotionId(String pid) {
		if (!_promotionList.isEmpty()) {
			for (int i = 0; i < _promotionList.size(); i++) {
				CpPromotionProduct pd = _promotionList
						.get(i);
				if (pd.getPromotionId().equals(pid)) {
					return pd;
				}
			}

			return null;
		}
		return null;
	}

	/**
	 * 체험판 상품이 있는 경우.
	 */
	public CpPromotionProduct tryPromotion() {
		if (!_promotionList.isEmpty()) {
			for (int i = 0; i < _promotionList.size(); i++) {
				CpPromotionProduct pd = _promotionList
						.get(i);
				// The flag is compared as the string "true", and the first match wins.
				if (pd.getTryMarketting().equals("true")) {
					return pd;
				}
			}
			return null;
		}
		return null;
	}

	/****************************************************************************************************
	 * 
	 * Common Function
	 * 
	 ****************************************************************************************************/

	public String toJsonObject() {
		LOG.debug(">> toJsonObject");
		// Null signals that there is nothing to store, and savePromotionInfo then deletes the
		// cache file.
		if (_eventList.isEmpty() && _promotionList.isEmpty()) {
			LOG.debug("-- return null");
			return null;
		}

		// Events go first, then promotions, in one flat array.
		JSONArray jarr = new JSONArray();

		for (int i = 0; i < _eventList.size(); i++) {
			CpPromotionProduct pd = _eventList.get(i);
			jarr.put(pd.toJsonObject());
		}

		for (int i = 0; i < _promotionList.size(); i++) {
			CpPromotionProduct pd = _promotionList.get(i);
			jarr.put(pd.toJsonObject());
		}

		String strJson = jarr.toString();

		if (FEATURES.SUPPORT_DEVLOPMODE)
			LOG.debug("++ strJson : " + strJson);

		return strJson;
	}

	public void removeExpiredDataPromotion() {
		LOG.debug(">> removeExpiredDataPromotion");

		if (_eventList.isEmpty() && _promotionList.isEmpty()) {
			return;
		}

		// Today is formatted as yyyy-MM-dd and parsed back, which drops the time of day and leaves
		// cDate at the start of the current day.
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = CurDateFormat.format(date);

		Date cDate = null;

		try {
			cDate = CurDateFormat.parse(strDate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// i advances only when an item is kept, because removing one shifts the next item into
		// slot i.
		for (int i = 0; i < _eventList.size();) {
			CpPromotionProduct pd = _eventList.get(i);
			String pdCloseDate = pd.getCloseTime();

			try {
				// parse reads only a leading yyyy-MM-dd, so close times with a trailing time part
				// still parse by their date.
				Date pdDate = CurDateFormat.parse(pdCloseDate);

				// A positive compareTo means the close date is strictly before today, so an item
				// closing today compares equal and stays.
				if (cDate.compareTo(pdDate) > 0) {
					_eventList.remove(pd);
				} else {
					i++;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				// A close time that cannot be parsed also removes the item.
				_eventList.remove(pd);
			}
		}

		for (int i = 0; i < _promotionList.size();) {
			CpPromotionProduct pd = _promotionList.get(i);
			String pdCloseDate = pd.getCloseTime();

			try {
				Date pdDate = CurDateFormat.parse(pdCloseDate);

				if (cDate.compareTo(pdDate) > 0) {
					_promotionList.remove(pd);
				} else {
					i++;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				_promotionList.remove(pd);
			}
		}
	}

	public void savePromotionInfo(Context context) {
		LOG.debug(">> savePromotionInfo");
		// Expired entries are dropped before serializing, so they never reach the cache file.
		removeExpiredDataPromotion();
		// getInstance() returns this same shared object.
		String strJson = getInstance().toJsonObject();

		if (FEATURES.SUPPORT_DEVLOPMODE)
			LOG.debug("++ strJson : " + strJson);

		if (strJson != null) {
			try {
				InternalStorage.setCacheFile(context, strJson);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			InternalStorage.deleteCacheFile(context);
		}
	}
}
