/*
 * Gets the current time from a remote SOAP service and compares it with an expiry timestamp.
 * getSystemTime loads a request body from a classpath resource, POSTs it over HttpURLConnection,
 * parses the XML reply into a DOM, and reads the text under the first GetTimeResponse element as a
 * timestamp. isTimeover wraps that call and treats any failure or missing element as not expired.
 */
package com.mivetec.esbasic;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 通过服务器时间判断授权是否过期
 */
public class TimeUtil {

	/**
	 * 获取服务器时间
	 */
	public static Timestamp getSystemTime() throws Exception {
		Timestamp result = null;

		// 读取服务器时间
		URL url = null;
		HttpURLConnection httpConn = null;

		url = new URL("http://www.vendor.example/authorizeservice.asmx");
		httpConn = (HttpURLConnection) url.openConnection();

		// The whole request body is read from a classpath resource before anything is sent,
		// because the Content-Length header is set from its byte count.
		BufferedInputStream in = new BufferedInputStream(TimeUtil.class.getClassLoader()
				.getResourceAsStream("com/mivetec/es/communicate/utils/SOAP.xml"));

		// 读入XML请求
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(in, bos);
		in.close();
		byte[] b = bos.toByteArray();

		// 设置通用的请求属性
		httpConn.setRequestProperty("Content-Length", String.valueOf(b.length));
		httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		httpConn.setRequestProperty("SOAPAction", "http://www.vendor.example/GetTime");
		httpConn.setRequestMethod("POST");

		// 发送POST请求必须设置如下两行
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);

		// 获取URLConnection对象对应的输出流
		OutputStream out = httpConn.getOutputStream();
		// 发送请求参数
		out.write(b);
		// 关闭输出流
		out.close();

		// 读取URL的响应
		InputStream byte_stream = httpConn.getInputStream();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE及外部实体,防止XXE
		try {
			// Where the parser supports the feature, any DOCTYPE in the reply makes parse throw;
			// otherwise the exception is ignored and only entity expansion is turned off below.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性时沿用默认设置
		}
		dbf.setExpandEntityReferences(false);
		DocumentBuilder builder = dbf.newDocumentBuilder();
		Document doc = builder.parse(byte_stream);

		Element element = doc.getDocumentElement();
		NodeList TimeNodeList = element.getElementsByTagName("GetTimeResponse");

		// With no GetTimeResponse element, the method returns null rather than throwing.
		if (TimeNodeList.getLength() > 0) {
			TimeNodeList.item(0).getNodeName();
		} else {
			return null;
		}

		// Takes the text of the first child of the element's first child, so the time value must
		// sit exactly one level below GetTimeResponse or this chain throws.
		String serverAuthorize = TimeNodeList.item(0).getChildNodes().item(0).getFirstChild().getNodeValue();
		// 返回服务器时间
		String strDate = serverAuthorize;
		// The text must begin with date, a literal T, then hours, minutes and seconds; trailing
		// text is ignored, and the value is read in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date d = dateFormat.parse(strDate);
		result = new Timestamp(d.getTime());

		return result;
	}

	/**
	 * 根据指定时间判断是否过期
	 */
	public static boolean isTimeover(Timestamp expiredTime) {
		Timestamp timeNow = null;
		try {
			// Any exception from the remote call is printed and counted as not expired, so an
			// unreachable server never reports expiry.
			timeNow = TimeUtil.getSystemTime();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (timeNow == null) {
			return false;
		}
		// Expiry needs the server time to be strictly later; equal timestamps count as not
		// expired.
		if (timeNow.getTime() > expiredTime.getTime()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Copies through a 256-byte buffer until end of stream while holding both streams' monitors;
	 * neither stream is closed here.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		synchronized (in) {
			synchronized (out) {
				byte[] buffer = new byte[256];
				while (true) {
					int bytesRead = in.read(buffer);
					if (bytesRead == -1)
						break;
					out.write(buffer, 0, bytesRead);
				}
			}
		}
	}

}
