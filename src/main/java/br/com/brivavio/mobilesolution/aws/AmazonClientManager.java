/*
 * Builds one S3 client per manager on first request, from the stored access and secret keys, and
 * returns that same client afterwards.
 */
package br.com.brivavio.mobilesolution.aws;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

public class AmazonClientManager{
	
    private String accessKey;
    private String secretKey;
    private AmazonS3Client s3Client = null;  
    
    public AmazonClientManager() {
    	
    }
    
    /**
     * Uses whatever keys this manager already holds; on a fresh manager both are null.
     */
    public AmazonS3Client s3() {
    	validateCredentials();
    	return s3Client;
    }
    
    public AmazonS3Client s3(String accessKey, String secretKey) {
    	this.accessKey = accessKey;
    	this.secretKey = secretKey;
    	validateCredentials();
    	return s3Client;
    }
    
    /**
     * Builds only while no client exists, so keys set later take effect only after clearClients.
     */
    public void validateCredentials() {
    	if(s3Client == null) {
    		AWSCredentials creds = new BasicAWSCredentials(accessKey, secretKey);
    		s3Client = new AmazonS3Client(creds);
    		// The s3.endpoint setting points the client at another S3 server, addressed by path.
    		String endpoint = System.getProperty("s3.endpoint");
    		if (endpoint != null) {
    			s3Client.setEndpoint(endpoint);
    			s3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
    		}
        }
    }
    
    /**
     * The next s3 call rebuilds the client from the current keys and the endpoint property.
     */
    public void clearClients() {
    	s3Client = null;
    }
}
