/*
 * Streams S3 objects by URL through one process-wide instance. AmazonUtils splits each URL into a
 * bucket and a key, and AmazonClientManager supplies the client. The client is kept in a static
 * field, so whichever overload runs first fixes the credentials used by every later call.
 */
package br.com.brivavio.mobilesolution.aws;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.InputStream;

public class AWSConnect {

	private static AWSConnect instance;
	private static AmazonS3Client s3 = null;
	
	private AWSConnect() {}
	
	public static AWSConnect getInstance() {
		if (instance == null) {
			instance = new AWSConnect();
		}
		return instance;
	}
	
	public InputStream getDataForUrl(String accesskey, String secretKey, String url) {
		// Blank or null keys are rejected before any client is built.
		if (accesskey == null || accesskey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
			throw new IllegalStateException("accesskey, secretkey can not be null or empty");
		}
		if (s3 == null) {
			s3 = new AmazonClientManager().s3(accesskey, secretKey);
		}
		return s3.getObject(AmazonUtils.getBucketName(url), AmazonUtils.getObjectId(url)).getObjectContent();
	}
	
	public InputStream getDataForUrl(String url) {
		if (s3 == null) {
			// The manager is created without keys here, so the client gets whatever the new
			// manager holds.
			s3 = new AmazonClientManager().s3();
		}
		return s3.getObject(AmazonUtils.getBucketName(url), AmazonUtils.getObjectId(url)).getObjectContent();
	}
}
