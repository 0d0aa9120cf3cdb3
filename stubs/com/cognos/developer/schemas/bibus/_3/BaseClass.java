package com.cognos.developer.schemas.bibus._3;

import org.dom4j.Element;

/**
 * Stand-in for the IBM Cognos SDK (not served by any registry; see README): an object of the
 * stand-in content store (package, folder, report, reportView, account), read from its element.
 */
public class BaseClass {

	private final Element element;

	BaseClass(Element element) {
		this.element = element;
	}

	public Prop<String> getDefaultName() {
		return new Prop<String>(element.attributeValue("name"));
	}

	public Prop<Prop<String>> getObjectClass() {
		return new Prop<Prop<String>>(new Prop<String>(element.getName()));
	}

	public Prop<String> getSearchPath() {
		String path = "";
		for (Element e = element; e.getParent() != null; e = e.getParent()) {
			String name = e.attributeValue("name");
			path = "/" + e.getName() + (name == null ? "" : "[@name='" + name + "']") + path;
		}
		return new Prop<String>(path);
	}

	public Prop<Prop<String>> getStoreID() {
		return new Prop<Prop<String>>(new Prop<String>(element.attributeValue("storeID")));
	}

	/** The search path of the report that a report view is based on; its value is null for other objects. */
	public Prop<String> getBase() {
		return new Prop<String>(element.attributeValue("base"));
	}
}
