/*
 * Makes remote calls over AMF to an endpoint and reports the outcome to an AMFServiceDelegate.
 * syncCall blocks the caller, while call runs the request on a new background thread. Each
 * constructor first registers aliases for WhoisVO, FormVO and FormFieldVO, so the AMF library maps
 * the first class name to the second. The endpoint is a static field shared by every instance.
 * Each request opens its own connection and closes it in a finally block.
 */
package br.com.brivavio.mobilesolution.amf;

import android.util.Log;

import br.com.brivavio.mobilesolution.foundation.Constants;

import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

/**
 * The Class AMFService.
 */
public class AMFService {

    /** The Constant TAG. */
    public static final String TAG = "AMFService";

    /** The end point amf. */
    private static String END_POINT_AMF = Constants.ENDPOINT_AMF;

    /** The delegate. */
    private final AMFServiceDelegate delegate;

    /**
     * Instantiates AMFService with a AMFServiceDelegate.
     *
     * @param delegate
     *            the delegate
     */
    public AMFService(final AMFServiceDelegate delegate) {
        this.delegate = delegate;
        // registerAlias is static, so the mapping applies process-wide; each construction
        // registers the same pairs again.
        AMFConnection.registerAlias("br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO",
                "br.com.brivavio.mobilesolution.domain.core.valueobjects.WhoisVO");

        AMFConnection.registerAlias("br.com.brivavio.mobilesolution.uikit.valueobjects.FormVO",
                "br.com.brivavio.mobilesolution.domain.core.valueobjects.FormVO");

        AMFConnection.registerAlias("br.com.brivavio.mobilesolution.uikit.valueobjects.FormFieldVO",
                "br.com.brivavio.mobilesolution.domain.core.valueobjects.FormFieldVO");


    }

    public AMFService(final AMFServiceDelegate delegate,String endPoint) {
        this.delegate = delegate;
        // Writes the static endpoint, so calls from every instance, including ones made with the
        // other constructor, go to this endpoint from now on.
        END_POINT_AMF = endPoint;
        AMFConnection.registerAlias("br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO",
                "br.com.brivavio.mobilesolution.domain.core.valueobjects.WhoisVO");
        AMFConnection.registerAlias("br.com.brivavio.mobilesolution.uikit.valueobjects.FormVO",
                "br.com.brivavio.mobilesolution.domain.core.valueobjects.FormVO");
        AMFConnection.registerAlias("br.com.brivavio.mobilesolution.uikit.valueobjects.FormFieldVO",
                "br.com.brivavio.mobilesolution.domain.core.valueobjects.FormFieldVO");

    }


    /**
     * Blocks the calling thread. On failure it logs, notifies the delegate and returns null, so
     * null can mean a failure or a null remote result. Success does not call
     * serviceDidFinishLoading.
     */
    public Object syncCall(final String serviceName, final Object... args){

        final AMFConnection amfConnection = new AMFConnection();

        // These headers are added to each request sent on this connection.
        amfConnection.addAmfHeader("Accept-Encoding", "gzip");
        amfConnection.addAmfHeader("Content-Encoding", "gzip");
        amfConnection.addAmfHeader("User-Agent", "gzip");

        Object result = null;
        try {
            amfConnection.connect(END_POINT_AMF);
            result = amfConnection.call(serviceName,args);
        } catch (Exception e) {
            Log.e(TAG,"Erro na chamada do servi\ufffdo " + serviceName,e);
            delegate.serviceDidFinishWithError(serviceName,args,e);
        } finally {
            // Runs on both success and failure, so no connection stays open.
            amfConnection.close();
        }
        return result;
    }

    /**
     * Calls a remote service method asynchronously.
     *
     * @param serviceName
     *            the service name
     * @param args
     *            the arguments to be sent to the remote service
     */
    public void call(final String serviceName, final Object... args) {

        // call returns at once; the delegate callbacks run on this new thread, so a delegate that
        // touches views must hand the work off to the main thread.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                final AMFConnection amfConnection = new AMFConnection();

                amfConnection.addAmfHeader("Accept-Encoding", "gzip");
                amfConnection.addAmfHeader("Content-Encoding", "gzip");
                amfConnection.addAmfHeader("User-Agent", "gzip");

                try {
                    Log.i(TAG,"CALL REMOTE SERVICE [ " + serviceName + " ]");

                    amfConnection.connect(END_POINT_AMF);

                    final Object result = amfConnection.call(serviceName, args);

                    Log.i(TAG,"RESULT REMOTE SERVICE [ " + serviceName + " ] " + result);

                    // The original args are passed back so the delegate can tell apart concurrent
                    // calls to the same service.
                    delegate.serviceDidFinishLoading(serviceName, result, args);
                } catch (final ClientStatusException e) {
                    delegate.serviceDidFinishWithError(serviceName, args, e);
                } catch (final ServerStatusException e) {
                    delegate.serviceDidFinishWithError(serviceName, args, e);
                } catch (final Exception e) {
                    delegate.serviceDidFinishWithError(serviceName, args, e);
                } finally {
                    if (amfConnection != null) {
                        amfConnection.close();
                    }
                }
            }
        });
        thread.start();
    }
}
