package br.com.brivavio.mobilesolution.amf;

/**
 * The Interface AMFServiceDelegate.
 */
public interface AMFServiceDelegate {

    /**
     * Service did finish loading.
     *
     * @param serviceName            the service name
     * @param result            the result
     * @param propertiesName the arguments sent to the service
     */
    void serviceDidFinishLoading(String serviceName, Object result, Object... propertiesName);

    /**
     * Service did finish with error.
     *
     * @param serviceName            the service name
     * @param error the arguments sent to the service
     * @param e            the exception
     */
    void serviceDidFinishWithError(String serviceName, Object error, Exception e);
}
