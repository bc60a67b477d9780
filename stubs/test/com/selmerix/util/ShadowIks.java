/*
 * Stand-in for the native XML DOM of libWordUtil.so behind com.selmerix.util.Iks: a Robolectric
 * shadow that keeps the tree in Java. Nodes are reached through int handles (0 means none) that
 * are valid across Iks objects, as the callers pass handles of one tree to a copy. Attribute
 * values are kept in their XML text form: findAttrib gives that text, findAttribUnescape decodes it.
 */
package com.selmerix.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

@Implements(Iks.class)
public class ShadowIks {

	/** One element or one run of character data. */
	private static final class XNode {
		final String name; // null for character data
		final StringBuilder text;
		final Map<String, String> attribs = new LinkedHashMap<String, String>();
		final List<XNode> children = new ArrayList<XNode>();
		XNode parent;
		int handle;

		XNode(String name, String text) {
			this.name = name;
			this.text = text == null ? null : new StringBuilder(text);
		}

		boolean isTag() {
			return name != null;
		}
	}

	private static final Map<Integer, XNode> nodes = new HashMap<Integer, XNode>();
	private static int nextHandle = 1;

	@RealObject
	private Iks realIks;

	private static synchronized XNode get(int handle) {
		return handle == 0 ? null : nodes.get(handle);
	}

	private static synchronized XNode register(XNode node) {
		node.handle = nextHandle++;
		nodes.put(node.handle, node);
		return node;
	}

	private static synchronized void unregister(XNode node) {
		nodes.remove(node.handle);
		for (XNode child : node.children)
			unregister(child);
	}

	private static XNode addChild(XNode parent, XNode child) {
		child.parent = parent;
		parent.children.add(child);
		return register(child);
	}

	private void setRoot(int handle) {
		ReflectionHelpers.setField(realIks, "mIksObj", handle);
	}

	@Implementation
	protected void iksNew(String name) {
		setRoot(register(new XNode(name, null)).handle);
	}

	@Implementation
	protected void iksDelete(int iksObj) {
		XNode node = get(iksObj);
		if (node != null)
			unregister(node);
		if (realIks.root() == iksObj)
			setRoot(Iks.NULL);
	}

	@Implementation
	protected int copy(int root) {
		XNode node = get(root);
		int handle = node == null ? 0 : deepCopy(node).handle;
		setRoot(handle);
		return handle;
	}

	private static XNode deepCopy(XNode node) {
		XNode copy = register(new XNode(node.name, node.text == null ? null : node.text.toString()));
		copy.attribs.putAll(node.attribs);
		for (XNode child : node.children) {
			XNode c = deepCopy(child);
			c.parent = copy;
			copy.children.add(c);
		}
		return copy;
	}

	/** Parses xml into a new tree held by this object; 0 on success, 2 on bad XML. */
	@Implementation
	protected int tree(String xml) {
		if (xml == null)
			return 2;
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(null);
			doc = builder.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return 2;
		}
		XNode root = register(new XNode(doc.getDocumentElement().getTagName(), null));
		fill(root, doc.getDocumentElement());
		setRoot(root.handle);
		return 0;
	}

	private static void fill(XNode target, Element element) {
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			target.attribs.put(a.getNodeName(), escape(a.getNodeValue()));
		}
		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				XNode child = addChild(target, new XNode(n.getNodeName(), null));
				fill(child, (Element) n);
			} else if (n.getNodeType() == Node.TEXT_NODE
					|| n.getNodeType() == Node.CDATA_SECTION_NODE) {
				appendText(target, n.getNodeValue());
			}
		}
	}

	private static XNode appendText(XNode parent, String text) {
		int n = parent.children.size();
		if (n > 0 && !parent.children.get(n - 1).isTag()) {
			XNode last = parent.children.get(n - 1);
			last.text.append(text);
			return last;
		}
		return addChild(parent, new XNode(null, text));
	}

	@Implementation
	protected int insert(int tag, String name) {
		XNode parent = get(tag);
		if (parent == null || name == null)
			return 0;
		return addChild(parent, new XNode(name, null)).handle;
	}

	@Implementation
	protected int insertCdata(int tag, String cdata) {
		XNode parent = get(tag);
		if (parent == null || cdata == null)
			return 0;
		return appendText(parent, cdata).handle;
	}

	@Implementation
	protected int insertAttrib(int tag, String key, String val) {
		XNode node = get(tag);
		if (node == null || key == null)
			return 0;
		if (val == null)
			node.attribs.remove(key);
		else
			node.attribs.put(key, escape(val));
		return tag;
	}

	@Implementation
	protected String name(int tag) {
		XNode node = get(tag);
		return node == null ? null : node.name;
	}

	@Implementation
	protected int nextTag(int tag) {
		XNode node = get(tag);
		if (node == null || node.parent == null)
			return 0;
		List<XNode> siblings = node.parent.children;
		for (int i = siblings.indexOf(node) + 1; i < siblings.size(); i++) {
			if (siblings.get(i).isTag())
				return siblings.get(i).handle;
		}
		return 0;
	}

	@Implementation
	protected int firstTag(int tag) {
		XNode node = get(tag);
		if (node != null) {
			for (XNode child : node.children) {
				if (child.isTag())
					return child.handle;
			}
		}
		return 0;
	}

	@Implementation
	protected int find(int tag, String name) {
		XNode node = get(tag);
		if (node != null) {
			for (XNode child : node.children) {
				if (child.isTag() && child.name.equals(name))
					return child.handle;
			}
		}
		return 0;
	}

	@Implementation
	protected String findAttrib(int tag, String name) {
		XNode node = get(tag);
		return node == null ? null : node.attribs.get(name);
	}

	@Implementation
	protected String findAttribUnescape(int tag, String name) {
		String value = findAttrib(tag, name);
		return value == null ? null : unescape(value);
	}

	/** The character data of the child named name, or null when there is none. */
	@Implementation
	protected String findCdata(int tag, String name) {
		XNode child = get(find(tag, name));
		if (child == null)
			return null;
		StringBuilder sb = null;
		for (XNode c : child.children) {
			if (!c.isTag()) {
				if (sb == null)
					sb = new StringBuilder();
				sb.append(c.text);
			}
		}
		return sb == null ? null : sb.toString();
	}

	@Implementation
	protected int xmlLength() {
		String s = string();
		return s == null ? 0 : s.length();
	}

	@Implementation
	protected int numberOfTags(int tag, String name) {
		XNode node = get(tag);
		int count = 0;
		if (node != null) {
			for (XNode child : node.children) {
				if (child.isTag() && (name == null || child.name.equals(name)))
					count++;
			}
		}
		return count;
	}

	@Implementation
	protected String string() {
		XNode root = get(realIks.root());
		if (root == null)
			return null;
		StringBuilder sb = new StringBuilder();
		write(root, sb);
		return sb.toString();
	}

	private static void write(XNode node, StringBuilder sb) {
		if (!node.isTag()) {
			sb.append(escape(node.text.toString()));
			return;
		}
		sb.append('<').append(node.name);
		for (Map.Entry<String, String> e : node.attribs.entrySet())
			sb.append(' ').append(e.getKey()).append("=\"").append(e.getValue()).append('"');
		if (node.children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (XNode child : node.children)
			write(child, sb);
		sb.append("</").append(node.name).append('>');
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}
