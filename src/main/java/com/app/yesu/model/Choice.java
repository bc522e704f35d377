/*
 * Holds one selectable option: a code, a display label, a hint, and two integer values for weight
 * and position, all filled through setters.
 */
package com.app.yesu.model;

public class Choice {

	private String code;
	private String label;
	private String hint;
	/**
	 * weight and position start at 0, so a Choice built without those setters reports 0 for both.
	 */
	private int weight = 0;
	private int position = 0;

	public Choice() {

	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getHint() {
		return hint;
	}

	public int getWeight() {
		return weight;
	}

}
