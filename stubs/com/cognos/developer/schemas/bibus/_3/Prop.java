package com.cognos.developer.schemas.bibus._3;

/**
 * Stand-in for the IBM Cognos SDK (not served by any registry; see README): a property of a
 * content store object, read with getValue(). Written from what the EM4C classes call.
 */
public class Prop<T> {

	private final T value;

	public Prop(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}
}
