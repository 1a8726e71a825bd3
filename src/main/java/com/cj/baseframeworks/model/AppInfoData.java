package com.cj.baseframeworks.model;

import java.io.Serializable;

/**
 * 신버전 관련 정보를 담고 있다.
 *
 */
public class AppInfoData implements Serializable {

	/**
	 * 현재 최신 버전
	 */
	public String appVersion;
	
	/**
	 * 최소 버전
	 */
	public String appMinVersion;
}
