/*
 * Holds a short-login challenge answer as lists of first and last names, both created empty so
 * neither starts null.
 */
package com.cj.baseframeworks.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 쇼트로그인 챌린지 응답 (이름)
 *
 */
public class ChallengeNameData implements Serializable {
	public ArrayList<String> first_name;
	public ArrayList<String> last_name;

	public ChallengeNameData() {
		this.first_name = new ArrayList<String>();
		this.last_name = new ArrayList<String>();
	}
}
