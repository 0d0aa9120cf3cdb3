package com.cognos.developer.schemas.bibus._3;

/**
 * Stand-in for the IBM Cognos SDK (not served by any registry; see README): a parameter of a
 * report, as the stand-in server works it out from the report's specification.
 */
public class BaseParameter {

	private final String name;
	private final boolean required;

	public BaseParameter(String name, boolean required) {
		this.name = name;
		this.required = required;
	}

	public String getName() {
		return name;
	}

	public boolean isRequired() {
		return required;
	}
}
