/*
 * Parses S3 URLs, in path style or bucket-subdomain style, into a bucket name and an object key.
 */
package br.com.brivavio.mobilesolution.aws;

public class AmazonUtils {

	public static final String AMAZON_DOMAIN_SECURE = "https://s3.amazonaws.com/";
	public static final String AMAZON_DOMAIN = "http://s3.amazonaws.com/";
	public static final String AMAZON_DOMAIN_S3 = "s3.amazonaws.com";
	
	public static String getBucketName(String url) {
		if (url == null)
			return null;
		String temp = "";
		if(url.contains("https")) {
			temp = url.replace(AMAZON_DOMAIN_SECURE, "");
		} else {
			temp = url.replace(AMAZON_DOMAIN, "");
		}
		int scheme = temp.indexOf("://");
		if (scheme >= 0 && scheme < temp.indexOf("/"))
			temp = temp.substring(scheme + 3);
		// A URL with no slash after the bucket makes indexOf return -1, and substring then throws.
		temp = temp.substring(0, temp.indexOf("/"));
		if (temp.endsWith("." + AMAZON_DOMAIN_S3))
			temp = temp.substring(0, temp.length() - AMAZON_DOMAIN_S3.length() - 1);
		return temp;
	}
	
	
	/**
	 * Both URL forms reduce to the path after the bucket. For example, either form of the URL
	 * above gives p/f.png.
	 */
	public static String getObjectId(String url) {
		String bucketName = getBucketName(url);
		String prefix = getDomain(url);
		String temp = url.replace(bucketName + "." + AMAZON_DOMAIN_S3, AMAZON_DOMAIN_S3).replace(prefix, "");
		temp = temp.replace(bucketName+"/", "");
		return temp.replace(bucketName+".", "");
	}
	
	public static String getDomain(String url) {
		if(url == null)
			return null;
		// Any occurrence of https in the URL selects the secure prefix.
		if(url.contains("https")) {
			return AMAZON_DOMAIN_SECURE;
		} else {
			return AMAZON_DOMAIN;
		}
	}
	
	public static boolean isS3Object(String url) {
		return url == null ? false : url.contains(AMAZON_DOMAIN) || url.contains(AMAZON_DOMAIN_SECURE) || url.contains(AMAZON_DOMAIN_S3);
	}
}
