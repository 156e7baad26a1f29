/*
 * Sends HTTP GET and POST requests through one static multi-threaded connection pool and packs
 * each outcome into an HttpClientResponse. Every call builds a fresh HttpClient over the shared
 * pool via getThreadSafeClient, which reapplies the pool limits and timeouts from
 * HttpClientInterLockSpring each time. Form parameters pass through getConvertParam, raw bodies go
 * as a StringRequestEntity, and fileRequest streams a 200 body into a temporary file. Only status
 * 200 fills the result or file; other statuses, and caught HttpException or IOException, set the
 * error text instead of throwing. Each path ends by aborting and releasing the method and closing
 * all idle pooled connections.
 */
package com.calrario.util.interLock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpClientInterLockService {

	private static Log _log = LogFactory
			.getLog(HttpClientInterLockService.class);

	/**
	 * One pool is shared by every request on every thread. Each getThreadSafeClient call replaces
	 * its params, so changed settings apply from the next request on.
	 */
	private static MultiThreadedHttpConnectionManager _manager = new MultiThreadedHttpConnectionManager();
	
	/**
	 * Charset named in the form Content-Type header and used to decode form responses; body
	 * requests fall back to it when their own encoding is empty or unsupported.
	 */
	private static final String ENCODING = "utf-8";
	
	
	/**
	 * Returns a new HttpClient over the shared pool, so each request gets its own cookie state
	 * while connections are pooled. First it closes connections idle longer than the configured
	 * time (10000 ms by default).
	 */
	private static HttpClient getThreadSafeClient() {

		HttpConnectionManagerParams managerParam = new HttpConnectionManagerParams();

		managerParam.setMaxTotalConnections(HttpClientInterLockSpring.getMaxTotalConnections());
		managerParam.setConnectionTimeout(HttpClientInterLockSpring.getConnectionTimeout());
		managerParam.setSoTimeout(HttpClientInterLockSpring.getSocketTimeout());
		
		//Connection Close
		managerParam.setLinger(0);
		
		_manager.setParams(managerParam);
		_manager.closeIdleConnections(HttpClientInterLockSpring.getCloseIdleConnectionTimeOut());
		
		return new HttpClient(_manager);
	}
	
	
	/**
	 * Reports how many connections the shared pool currently holds.
	 */
	protected static int getConnectionCount(){
		return _manager!=null?_manager.getConnectionsInPool():0;
	}
	
	/**
	 * Convenience overloads pass null for params, cookies and headers, and each null simply skips
	 * that step in the full form below.
	 */
	public static HttpClientResponse request(String url,boolean isPost) throws Exception {
		
		return request(url, null, null, isPost);
	}

	public static HttpClientResponse request(String url,
			Map<String, String> params , boolean isPost) throws IOException {
		
		return request(url, params, null, isPost);
	}
	

	public static HttpClientResponse request(String url,
			Map<String, String> params, Cookie[] cookies , boolean isPost) throws IOException {
		
		return request(url, params, cookies, null , isPost);
	}


	/**
	 * POST puts the non-empty params in the body, and GET sends them as the query string. On 200
	 * the body lines are joined without separators and trimmed, so "a\nb\n" becomes "ab". Any
	 * other status leaves result null and sets error to the status text.
	 */
	public static HttpClientResponse request(String url,
			Map<String, String> params, Cookie[] cookies , Map<String,String> headers , boolean isPost)
			throws IOException {

		HttpClientResponse resultData = new HttpClientResponse();
		BufferedReader br = null;
		InputStream is = null;
		InputStreamReader isr = null;

		if (_log.isInfoEnabled()) {
			_log.info(new StringBuilder("httpClient request url [").append(url).append("]").toString());
		}

		HttpMethodBase httpMethod = null;

		HttpClient client = null;
		
		try {
			client = getThreadSafeClient();
			
			if (cookies != null) {
				client.getState().addCookies(cookies);
			}
			
			// Parses and accepts response cookies leniently, as browsers do, rather than by strict
			// RFC rules.
			client.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
			// Sends the body at once instead of waiting for a 100 Continue reply.
			client.getParams().setParameter("http.protocol.expect-continue", false);

			if (isPost) {
				PostMethod postMethod = new PostMethod(url);
				if (params != null) {
					postMethod.addParameters(getConvertParam(params));
				}
				
				httpMethod = postMethod;
			} else {
				GetMethod getMethod = new GetMethod(url);
				if (params != null) {
					getMethod.setQueryString(getConvertParam(params));
				}

				httpMethod = getMethod;
			}
			
			
			// Set for GET as well. Caller headers are applied afterwards with setRequestHeader, so
			// they can replace this value.
			httpMethod.setRequestHeader("Content-Type","application/x-www-form-urlencoded; charset="+ENCODING);

			// Asks the server to close after responding; together with closeIdleConnections(0) in
			// the finally block, no connection is reused.
			httpMethod.setRequestHeader("Connection", "close");
			
			
			if(headers!=null){
			
				Iterator<String> keys = headers.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					
					String val = headers.get(key);
					// Headers whose value is null or empty are skipped rather than sent blank.
					if(StringUtils.isNotEmpty(val)){
						httpMethod.setRequestHeader(key,val);
					}
				}
			}

			
		
			client.executeMethod(httpMethod);
			
			// Only 200 counts as success; codes such as 201 or 204 take the error branch.
			if (httpMethod.getStatusCode() == HttpStatus.SC_OK) {

				is = httpMethod.getResponseBodyAsStream();

				isr = new InputStreamReader(is, ENCODING);
				br = new BufferedReader(isr);
				String buffer = null;
				StringBuilder sb = new StringBuilder();
				while ((buffer = br.readLine()) != null) {
					sb.append(buffer);
				}

				String resultString = StringUtils.trimToEmpty(sb.toString());
				
				// Cookies are copied back only on success, including any that the server set.
				resultData.setCookies(client.getState().getCookies());
				resultData.setResult(resultString);
				resultData.setStatus(httpMethod.getStatusCode());
				// Holds -1 when the response carries no Content-Length header.
				resultData.setContentLength(httpMethod.getResponseContentLength());
				
			} else {
				
				if (_log.isErrorEnabled()) {
					_log.error(new StringBuilder("httpClient Request STATUSCODE[").append(httpMethod.getStatusCode()).append("]").toString());
				}
				
				resultData.setError(httpMethod.getStatusText());
				resultData.setStatus(httpMethod.getStatusCode());
				resultData.setContentLength(httpMethod.getResponseContentLength());
			}

		} catch (UnsupportedEncodingException e) {
			if (_log.isErrorEnabled()) {
				_log.error(new StringBuilder("UnsupportedEncodingException [").append(e.getMessage()).append("]").toString());
			}
			
			// Status keeps the constructor value 0 here, which lets a caller tell transport
			// failures from HTTP errors.
			resultData.setError(e.getMessage());
		} catch (HttpException e) {
			if (_log.isErrorEnabled()) {
				_log.error(new StringBuilder("HttpException [").append(e.getMessage()).append("]").toString());
			}
			
			resultData.setError(e.getMessage());
		} catch (IOException e) {
			if (_log.isErrorEnabled()) {
				_log.error(new StringBuilder("IOException [").append(e.getMessage()).append("]").toString());
			}
			
			resultData.setError(e.getMessage());
		} finally {
			// These closes run outside the catch blocks, so a failure while closing reaches the
			// caller as an IOException.
			if (is != null) {
				is.close();
			}
			if (isr != null) {
				isr.close();
			}
			if (br != null) {
				br.close();
			}

			if (httpMethod != null) {
				// abort drops any unread body, and releaseConnection hands the connection back to
				// the pool.
				httpMethod.abort();
				httpMethod.releaseConnection();
			}
	        if (client != null) {
	        	HttpConnectionManager manager = client.getHttpConnectionManager();
	            // Closes every idle connection in the shared pool, including ones that other
	            // threads have released.
	            manager.closeIdleConnections(0);
	        }
		}

		return resultData;
	}
	
	
	/**
	 * bodyJson must not be null. Its text is POSTed as application/json in utf-8.
	 */
	public static HttpClientResponse requestJson(String url,JSONObject bodyJson,Cookie[] cookies) throws IOException {

		return request(url, bodyJson.toString(), "application/json", cookies);
	}
	
	
	public static HttpClientResponse request(String url,String body,String contentType,Cookie[] cookies) throws IOException {
		return request(url, body, contentType, ENCODING, cookies);
	}

	
	/**
	 * The encoding falls back to utf-8 when it is empty or not supported by the JVM, so
	 * "x-unknown" becomes utf-8. The chosen charset encodes the body and also decodes the 200
	 * response.
	 */
	public static HttpClientResponse request(String url,String body,String contentType,String encoding,Cookie[] cookies) throws IOException {

		String enc = (StringUtils.isNotEmpty(encoding)&&Charset.isSupported(encoding))?encoding:ENCODING;
		
		HttpClientResponse resultData = new HttpClientResponse();
		BufferedReader br = null;
		InputStream is = null;
		InputStreamReader isr = null;

		if (_log.isInfoEnabled()) {
			_log.info(new StringBuilder("httpClient request url [").append(url).append("]").toString());
		}

		HttpClient client = null;
		
		PostMethod method = null;
		
		try {
			client = getThreadSafeClient();
			
			if (cookies != null) {
				client.getState().addCookies(cookies);
			}
			
			// No cookie policy is set here, unlike the form request, so the client default
			// applies.
			client.getParams().setParameter("http.protocol.expect-continue", false);

			method = new PostMethod(url);
			
			// An UnsupportedEncodingException from this step is caught below and becomes the error
			// text.
			RequestEntity sre = new StringRequestEntity(body, contentType,enc);
			method.setRequestEntity(sre);
			method.setRequestHeader("Connection", "close");
		
			client.executeMethod(method);
			
			if (method.getStatusCode() == HttpStatus.SC_OK) {

				is = method.getResponseBodyAsStream();

				isr = new InputStreamReader(is, enc);
				br = new BufferedReader(isr);
				String buffer = null;
				StringBuilder sb = new StringBuilder();
				while ((buffer = br.readLine()) != null) {
					sb.append(buffer);
				}

				String resultString = StringUtils.trimToEmpty(sb.toString());
				
				resultData.setCookies(client.getState().getCookies());
				resultData.setResult(resultString);
				resultData.setStatus(method.getStatusCode());
				resultData.setContentLength(method.getResponseContentLength());
				
			} else {
				
				if (_log.isErrorEnabled()) {
					_log.error(new StringBuilder("httpClient Request STATUSCODE[").append(method.getStatusCode()).append("]").toString());
				}
				
				resultData.setError(method.getStatusText());
				resultData.setStatus(method.getStatusCode());
				resultData.setContentLength(method.getResponseContentLength());
			}

		} catch (UnsupportedEncodingException e) {
			if (_log.isErrorEnabled()) {
				_log.error(new StringBuilder("UnsupportedEncodingException [").append(e.getMessage()).append("]").toString());
			}
			
			resultData.setError(e.getMessage());
		} catch (HttpException e) {
			if (_log.isErrorEnabled()) {
				_log.error(new StringBuilder("HttpException [").append(e.getMessage()).append("]").toString());
			}
			
			resultData.setError(e.getMessage());
		} catch (IOException e) {
			if (_log.isErrorEnabled()) {
				_log.error(new StringBuilder("IOException [").append(e.getMessage()).append("]").toString());
			}
			
			resultData.setError(e.getMessage());
		} finally {
			if (is != null) {
				is.close();
			}
			if (isr != null) {
				isr.close();
			}
			if (br != null) {
				br.close();
			}

			if (method != null) {
				method.abort();
				method.releaseConnection();

			}
	        if (client != null) {
	        	HttpConnectionManager manager = client.getHttpConnectionManager();
	            manager.closeIdleConnections(0);
	        }
		}

		return resultData;
	}
	
	

	/**
	 * Downloads a 200 body into a new temporary file and returns it in the response. Nothing here
	 * deletes that file on success, so the caller has to remove it.
	 */
	public static HttpClientResponse fileRequest(String url, Map<String,String> params,Cookie[] cookies , boolean isPost) throws Exception {

		HttpClientResponse resultData = new HttpClientResponse();
		
		HttpMethodBase httpMethod = null;		
		HttpClient client = null;
		
		if (_log.isInfoEnabled()) {
			_log.info(new StringBuilder("httpClient File Request url [").append(url).append("]").toString());
		}
		

		try {
			client = getThreadSafeClient();
			
			if (cookies != null) {
				client.getState().addCookies(cookies);
			}
			client.getParams().setParameter("http.protocol.expect-continue", false);
			
			if (isPost) {
				PostMethod postMethod = new PostMethod(url);
				if (params != null) {
					postMethod.addParameters(getConvertParam(params));
				}
				
				httpMethod = postMethod;
			} else {
				GetMethod getMethod = new GetMethod(url);
				if (params != null) {
					getMethod.setQueryString(getConvertParam(params));
				}

				httpMethod = getMethod;
			}
			
			// Unlike request, no Connection: close header is sent here, but the finally block
			// still closes the released connection as idle.
			httpMethod.addRequestHeader("Content-Type","application/x-www-form-urlencoded; charset="+ENCODING);
			
			
			client.executeMethod(httpMethod);
			
			if (httpMethod.getStatusCode() == HttpStatus.SC_OK) {
				InputStream is =  httpMethod.getResponseBodyAsStream();
				
				// createTempFile reserves a unique name, and the delete leaves only that name.
				// FileOutputStream then creates the file again, empty.
				File destFile = File.createTempFile("tmp", "");
				destFile.delete();
			
				FileOutputStream fos = new FileOutputStream(destFile);
				
				try{
					// Copies the whole body with no size limit and returns the byte count for the
					// debug log.
					long totalBytes = IOUtils.copyLarge(is, fos);
					
					if (_log.isDebugEnabled()) {
						_log.debug(new StringBuilder("File Download : [ size : ").append(totalBytes).append("]").toString());
					}
					
					fos.flush();
				}catch(IOException e){
					// A failed copy removes the partial file and rethrows. The outer catch then
					// records the message and returns no file.
					fos.close();
					destFile.delete();
					throw e;
				}finally{
					if(is!=null){
						is.close();
					}
					
					if(fos!=null){
						fos.close();
					}
				}
				
				resultData.setFile(destFile);
				resultData.setCookies(client.getState().getCookies());
				resultData.setStatus(httpMethod.getStatusCode());
				resultData.setContentLength(httpMethod.getResponseContentLength());
				
			} else {
				
				if (_log.isErrorEnabled()) {
					_log.error(new StringBuilder("httpClient Request STATUSCODE[").append(httpMethod.getStatusCode()).append("]").toString());
				}
				
				InputStream errorStream = httpMethod.getResponseBodyAsStream();
				// Reads at most 8192 bytes of the error body, decoded with the response charset.
				// The text is then cut to 2000 characters, so the error reads like "Not Found = >
				// <body>".
				String errorText = errorStream == null ? null : IOUtils.toString(new BoundedInputStream(errorStream, 8192), httpMethod.getResponseCharSet());
				errorText = StringUtils.substring(errorText, 0, 2000);
				
				resultData.setError(new StringBuilder(String.valueOf(httpMethod.getStatusText())).append(" = > ").append(errorText).toString());
				resultData.setStatus(httpMethod.getStatusCode());
				resultData.setContentLength(httpMethod.getResponseContentLength());
			}

		} catch (HttpException e) {
			if (_log.isErrorEnabled()) {
				_log.error(e.getMessage());
			}
			resultData.setError(e.getMessage());

		} catch (IOException e) {
			if (_log.isErrorEnabled()) {
				_log.error(e.getMessage());
			}
			resultData.setError(e.getMessage());
		} finally {
			if (httpMethod != null) {
				httpMethod.abort();
				httpMethod.releaseConnection();
			}
	        if (client != null) {
	        	HttpConnectionManager manager = client.getHttpConnectionManager();
	            manager.closeIdleConnections(0);
	        }
		}

		return resultData;
	}
	
	

	/**
	 * Keeps only entries with non-empty values, in map iteration order; for example {a:"1", b:""}
	 * gives [a=1].
	 */
	private static NameValuePair[] getConvertParam(Map<String, String> params) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();

		Iterator<String> keys = params.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			
			if(StringUtils.isNotEmpty(params.get(key))){
				paramList.add(new NameValuePair(key, params.get(key)));
			}
		}

		NameValuePair[] paramArray = new NameValuePair[paramList.size()];

		return paramList.toArray(paramArray);
	}
}
