package com.evtato.tagcp.network;

/**
 * 이벤트 네트워크 와의 연동을 위한 인터페이스
 */
public interface CpNetworkInterface
{
    /**
     * 네트워크 요청 후 동작을 정의 하는 인터페이스
     * @param status 구분값
     * @param data 수신된 데이터
     */
    void completeNetwork(CpNetworkStatus status, String data);
    
    /**
     * 네트워크 요청 후 오류 발생시 실행되는 콜백 인터페이스
     */
    void failNetwork();
    
    /**
     * 네크워크 요청 메시지를 구분하는 값
     */
    enum CpNetworkStatus
    {
        CPNetworkStatusEvent,
        CPNetworkStatusPromotion,
        CPNetworkStatusJoin,
        CPNetworkStatusReward,
        CPNetworkStatusHtmlDownload,
        CPNetworkStatusEndingDownload,
    }
}
