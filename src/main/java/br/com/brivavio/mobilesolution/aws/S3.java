/*
 * Keeps one static S3 client, built on first use by either overload, and reads objects by bucket
 * and key through it. This client is separate from the one AWSConnect keeps.
 */
package br.com.brivavio.mobilesolution.aws;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.InputStream;

public class S3 {

	private static AmazonS3Client s3 = null;
	
	
	public static AmazonS3 getInstance() {
		if(s3 == null) {
			s3 = new AmazonClientManager().s3();
		}
		return s3;
	}
	
	public static AmazonS3 getInstance(String accesskey, String secretKey) {
		if(s3 == null) {
			s3 = new AmazonClientManager().s3(accesskey, secretKey);
		}
		return s3;
	}
	
	/**
	 * Goes through the no-key getInstance.
	 */
	public InputStream getDataForObject(String bucketName, String objectName) {
		return getInstance().getObject(bucketName, objectName).getObjectContent();
	}
}
