package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.os.AsyncTask;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Sends the envelopes built by its subclasses, one WebServiceCommunicator per request, and holds
 * the helpers their parsers share.
 */
public class BaseWSControl {

    /**
     * xs:dateTime: date, time, optional fraction, optional offset (Z, +hh:mm or +hhmm).
     */
    private static final Pattern SOAP_DATE = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?");

    protected Context mContext;
    private WebServiceCommunicatorListener mListener;
    private Executor mExecutor;
    /**
     * Requests started by this control. The latest stays listed after it ends, so that getStatus
     * reports it.
     */
    private final List<WebServiceCommunicator> mCommunicators = new ArrayList<WebServiceCommunicator>();

    public BaseWSControl(Context context, WebServiceCommunicatorListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Posts the envelope under the flag's SOAPAction. An AsyncTask runs once, so every request
     * gets its own communicator.
     */
    protected void fetch(WebServiceCommunicator.WebServiceFlag flag, String data) {
        WebServiceCommunicator communicator = new WebServiceCommunicator(mContext, this);
        // The listener is set first: onConnectionOpen fires inside fetch.
        communicator.setWebServiceCommuncatorListener(mListener);
        communicator.setExecutor(mExecutor);
        synchronized (mCommunicators) {
            for (Iterator<WebServiceCommunicator> it = mCommunicators.iterator(); it.hasNext(); ) {
                if (it.next().getStatus() == AsyncTask.Status.FINISHED) {
                    it.remove();
                }
            }
            mCommunicators.add(communicator);
        }
        communicator.fetch(flag, data);
    }

    /**
     * Used by the requests sent after this call. Null runs them on the serial executor.
     */
    public void setExecutor(Executor executor) {
        mExecutor = executor;
    }

    /**
     * Cancels every request of this control. Their listener hears nothing more from them.
     */
    public void cancel() {
        synchronized (mCommunicators) {
            for (WebServiceCommunicator communicator : mCommunicators) {
                communicator.cancel(true);
            }
            mCommunicators.clear();
        }
    }

    /**
     * The status of the latest request, PENDING before the first one.
     */
    public AsyncTask.Status getStatus() {
        synchronized (mCommunicators) {
            return mCommunicators.isEmpty() ? AsyncTask.Status.PENDING
                    : mCommunicators.get(mCommunicators.size() - 1).getStatus();
        }
    }

    /**
     * Parses a reply into a DOM document, whitespace text nodes kept.
     *
     * @return the document, null when the text is not XML
     */
    public static Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads an xs:dateTime, with or without fraction and offset. Without an offset the time is
     * read in the device's time zone.
     *
     * @return milliseconds since the epoch, 0 when the text is not a date
     */
    public static long getSOAPDateLong(String text) {
        if (text == null) {
            return 0;
        }
        Matcher matcher = SOAP_DATE.matcher(text.trim());
        if (!matcher.matches()) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        String offset = matcher.group(3);
        if (offset != null) {
            format.setTimeZone(TimeZone.getTimeZone(
                    offset.equals("Z") ? "UTC" : "GMT" + offset.replace(":", "")));
        }
        try {
            long time = format.parse(matcher.group(1)).getTime();
            String fraction = matcher.group(2);
            if (fraction != null) {
                // Only the milliseconds count: ".5" is 500 ms, ".1234567" is 123 ms.
                time += Long.parseLong((fraction + "00").substring(0, 3));
            }
            return time;
        } catch (ParseException e) {
            return 0;
        }
    }
}
