/*
 * Turns a raw ZXing scan result into a handler for its content. makeResultHandler first parses the
 * raw result into a typed ParsedResult, then picks one handler class per parsed type. The class
 * keeps no state, so each call builds a new handler.
 */
package br.com.brivavio.mobilesolution.component.qrcode.lib.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Factory que irá fornecer o tipo correto de objeto que ira tratar o valor do QRCode/BarCode.
 */
public final class ResultHandlerFactory {

    /**
     * The private constructor blocks instances, since callers only use the static factory method.
     */
    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {

        ParsedResult result = parseResult(rawResult);
        ResultHandler resultHandler;

        // The parsed type alone picks the handler. Types with no case here fall through to the
        // text handler below.
        switch (result.getType()) {
            case ADDRESSBOOK:
                resultHandler = new AddressBookResultHandler(activity, result);
                break;
            case EMAIL_ADDRESS:
                resultHandler = new EmailAddressResultHandler(activity, result);
                break;
            case PRODUCT:
                // Product, text and ISBN handlers also get rawResult, so they keep the original
                // scan data beside the parsed fields.
                resultHandler = new ProductResultHandler(activity, result, rawResult);
                break;
            case URI:
                resultHandler = new URIResultHandler(activity, result);
                break;
            case TEXT:
                resultHandler = new TextResultHandler(activity, result, rawResult);
                break;
            case GEO:
                resultHandler = new GeoResultHandler(activity, result);
                break;
            case TEL:
                resultHandler = new TelResultHandler(activity, result);
                break;
            case SMS:
                resultHandler = new SMSResultHandler(activity, result);
                break;
            case CALENDAR:
                resultHandler = new CalendarResultHandler(activity, result);
                break;
            case WIFI:
                resultHandler = new WifiResultHandler(activity, result);
                break;
            case ISBN:
                resultHandler = new ISBNResultHandler(activity, result, rawResult);
                break;
            // This fallback means every branch builds a new handler, so the method never returns
            // null.
            default:
                resultHandler = new TextResultHandler(activity, result, rawResult);
        }
        return resultHandler;
    }

    /**
     * Delegates to ZXing's ResultParser, which picks the parsed type that the switch above reads.
     */
    private static ParsedResult parseResult(Result rawResult) {
        return ResultParser.parseResult(rawResult);
    }
}
