/*
 * Holds promotion status codes grouped by tens: 1 for the referrer, 11 to 13 for event-list steps,
 * and 21 to 24 for the promotion, join and reward steps. processPromotion dispatches a status
 * through a switch, and showPromotion enters at the referrer status.
 */
package com.evtato.tagcp;

public class CpPromotion {

	/**
	 * These values must stay distinct because they serve as case labels in processPromotion.
	 */
	private final int CPPromotionStatusReferrer = 1;
	private final int CPPromotionStatusEventList = 11;
	private final int CPPromotionStatusEventListDownload = 12;
	private final int CPPromotionStatusEndingDownload = 13;
	private final int CPPromotionStatusPromotionList = 21;
	private final int CPPromotionStatusPromotionDownload = 22;
	private final int CPPromotionStatusJoin = 23;
	private final int CPPromotionStatusReward = 24;

	public CpPromotion() {
	}

	private void showPromotion()
	{
		this.processPromotion(CPPromotionStatusReferrer);
	}

	private void processPromotion(int status)
	{
		switch(status)
		{
		case CPPromotionStatusReferrer:
			break;
		case CPPromotionStatusEventList:
			break;
		case CPPromotionStatusEventListDownload:
			break;
		case CPPromotionStatusEndingDownload:
			break;
		case CPPromotionStatusPromotionList:
			break;
		case CPPromotionStatusPromotionDownload:
			break;
		case CPPromotionStatusJoin:
			break;
		case CPPromotionStatusReward:
			break;
		}
	}

	private void completeNetwork(int requestId, int status, String result){
		
	}
}
