/*
 * Sends one XML request per task instance to a SOAP-style web service over HTTP POST and reports
 * the outcome to a listener. A caller builds the task with a control object, may set an executor
 * and a listener, then calls fetch with a flag and the request body; fetch stores both and starts
 * the AsyncTask. onPreExecute tells the listener the connection is opening. doInBackground posts
 * the body with the headers getHeader picks for the flag, keeps the response text in the result
 * field and returns only a short status word. onPostExecute turns that word into either a done
 * callback carrying the body or an error callback carrying a fixed message. The flag picks the
 * remote operation only through the SOAPAction header; the target address does not depend on it.
 */
package com.pribedor.placeapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * AsyncTask with no input parameters and a String result that is a status word, not the response
 * body; the body travels in the result field, so onPostExecute reads both the returned word and
 * that field. Under the AsyncTask contract an instance runs only once, and a second fetch on the
 * same object throws IllegalStateException, so create a new communicator for each request.
 */
public class WebServiceCommunicator extends AsyncTask<Void, Integer, String> {

    /**
     * Executor for the request on API 11 and later. When it is null, or on older releases, fetch
     * falls back to execute() and ignores this field. It must be set before fetch, because fetch
     * reads it once, when starting the task.
     */
    private Executor mExecutor;
    /**
     * Receiver of the callbacks: onConnectionOpen from onPreExecute, then either onConnectionError
     * or onConnectionDone from onPostExecute. Every call site checks it for null, so a
     * communicator without a listener still sends the request but reports nothing.
     */
    private WebServiceCommunicatorListener listener;
    /**
     * Connection timeout in milliseconds, applied to CONNECTION_TIMEOUT in doInBackground: 15000
     * ms means the connect may take at most 15 seconds before execute throws, which ends as the
     * no-connection status and then an error callback.
     */
    public final static int TIME_OUT = 15000;
    /**
     * Socket timeout in milliseconds, applied to SO_TIMEOUT: 60000 ms lets the server stay silent
     * for up to 60 seconds while a read waits. On expiry a SocketTimeoutException is thrown; that
     * class is not a SocketException, so a timeout during execute is reported through the
     * IOException branch, not the socket branch.
     */
    public final static int SOCKET_TIME_OUT = 60000;
    /**
     * Request body, stored by fetch and posted unchanged as a UTF-8 text/xml entity.
     */
    private String data;
    /**
     * Response body for this task, written on the worker thread and read in onPostExecute. A local
     * status variable in doInBackground shares this name; that local is what AsyncTask hands to
     * onPostExecute as check.
     */
    private String result;
    /**
     * Context given to the constructor; protected, so subclasses can read it.
     */
    protected Context context;
    /**
     * Operation selector stored by fetch. doInBackground turns it into headers through getHeader,
     * and each listener callback receives it, so one listener can serve several kinds of request.
     */
    private WebServiceFlag flag;
    /**
     * Control object supplied at construction and passed back untouched as the first argument of
     * every listener callback, so the listener can route the answer to the control that asked for
     * it.
     */
    private BaseWSControl mWSControl;

    /**
     * Only stores its arguments; nothing is sent until fetch, so setExecutor and the listener
     * setter can be called in between.
     */
    public WebServiceCommunicator(Context context, BaseWSControl ws) {
        this.context = context;
        this.mWSControl = ws;
    }

    /**
     * Affects only a fetch that comes after it, and only on API 11 and later; passing null
     * restores the plain execute() path.
     */
    public void setExecutor(Executor executor) {
        mExecutor = executor;
    }

    /**
     * NewApi lint is suppressed because executeOnExecutor exists only from API 11, and the SDK
     * check below keeps that call off older devices.
     */
    @SuppressLint("NewApi")
    public void fetch(WebServiceFlag flag, String data) {
        // Both values are written before the task starts. doInBackground reads them later on the
        // worker thread, and onPreExecute needs flag at once, because it runs inside the execute
        // call itself.
        this.data = data;
        this.flag = flag;

        // Example: on API 21 with an executor set, the request runs on that executor; on API 21
        // with none, or on API 10 in every case, execute() is used and AsyncTask's default
        // executor runs it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mExecutor != null) {
            executeOnExecutor(mExecutor);
        } else {
            // Like executeOnExecutor, this must be called from the main thread, and only once per
            // instance.
            execute();
        }
    }

    /**
     * Runs on the thread that called fetch, before the background work starts. Because it fires
     * inside fetch, a listener set after fetch misses this open callback but still gets the final
     * done or error call.
     */
    @Override
    protected void onPreExecute() {
        // With no listener this step is skipped without error; flag here is already the value
        // fetch stored.
        if (listener != null)
            listener.onConnectionOpen(mWSControl, flag);
    }

    /**
     * Replaces any earlier listener. Each callback reads the field at the moment it fires, so
     * later callbacks go to the newest listener, and passing null silences them without stopping
     * the request.
     */
    public void setWebServiceCommuncatorListener(WebServiceCommunicatorListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the worker thread and performs the whole exchange: build a client, post data with
     * the headers for flag, and read the response into the result field. It returns only a status
     * word, OK on success or a short message from the matching catch, and AsyncTask delivers that
     * word to onPostExecute. The HTTP status code is never inspected, so any response whose body
     * can be read, including a server error or fault reply, counts as OK.
     */
    @Override
    protected String doInBackground(Void... params) {
        // Local status word. It hides the field of the same name, which is why the body is written
        // through this.result below while plain result refers to this variable.
        String result;
        // A new client for each request, configured through its params object below; no connection
        // state is shared between communicator instances.
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // Both timeouts are in milliseconds: this one bounds each wait for data on the socket, and
        // the connection timeout a few lines down bounds the connect.
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIME_OUT);
        // Default content charset for the client; the entity built below names UTF-8 itself, so
        // the body bytes do not depend on this default.
        httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
        // The address comes from the placeapp.ws.url system property when it is set, otherwise
        // from the built-in default. The property is read on every request, and the same address
        // serves every flag; only the SOAPAction header tells the operations apart.
        HttpPost post = new HttpPost(System.getProperty("placeapp.ws.url", "http://webservice.example/MobileApplication/PlaceServiceV8.asmx"));

        try {
            // One header array per flag, built fresh on each call; see getHeader for the case
            // where it is null.
            Header header[] = getHeader(flag);
            // setHeaders replaces whatever headers the request already carried, so the
            // Content-Type and SOAPAction pair from getHeader become the request's explicit
            // headers.
            post.setHeaders(header);
            // Encodes data as UTF-8 bytes. A null data makes StringEntity throw
            // IllegalArgumentException here; the last catch turns it into the Unknown exception
            // status and so into an error callback.
            StringEntity entity = new StringEntity(data, "UTF-8");
            entity.setContentEncoding("utf-8");
            // Marks the entity as text/xml in UTF-8, matching the bytes StringEntity produced from
            // data.
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "text/xml; charset=utf-8"));
            post.setEntity(entity);
            // Blocks until the status line and headers arrive or a timeout or network error
            // throws; such exceptions skip both reads below and land in the outer catches.
            HttpResponse response = httpClient.execute(post);
            try {
                // Normal path: decode the whole body as UTF-8 into the result field. Any exception
                // here, not only an I/O one, switches to the manual read in the catch block.
                this.result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            } catch (Exception e) {
                // Read the same response's body manually; the request is not sent again
                StringBuilder stringBuilder = new StringBuilder();
                // InputStreamReader without a charset decodes with the platform default charset,
                // unlike the UTF-8 decoding above. If getContent or a read throws here, the
                // exception leaves this block, the outer catches set the status, and OK is never
                // reached.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                // Reads in chunks of up to 1024 chars; the StringBuilder grows as needed, so the
                // body length is not limited by the buffer.
                char[] buffer = new char[1024];
                // Loops until the reader reports end of stream; the whole body is held in memory
                // before it is stored.
                while (true) {
                    // read returns -1 at end of stream, which ends the loop; a count of 0 appends
                    // nothing and the loop reads again.
                    int readed = reader.read(buffer);
                    if (readed < 0) {
                        break;
                    } else if (readed > 0) {
                        stringBuilder.append(buffer, 0, readed);
                    }
                }
                // Close failures are ignored, since the text is already collected at this point.
                try {
                    reader.close();
                } catch (Exception ee) {
                }
                // The field now holds whatever was read; a body with no characters leaves an empty
                // string, not null.
                this.result = stringBuilder.toString();
            }
            // Reached only when neither read path threw; this is the one place the status becomes
            // OK.
            result = "OK";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // Signals an error in the HTTP protocol itself, as raised by HttpClient during
            // execute.
            result = "Unknown Protocol Used.";
        } catch (SocketException e) {
            e.printStackTrace();
            // Covers socket failures such as a reset connection; a read timeout is a
            // SocketTimeoutException, which does not extend SocketException, so it is not caught
            // here.
            result = "Socket Exception";
        } catch (IOException e) {
            e.printStackTrace();
            // Catches the remaining I/O failures, for example an unknown host, a connect that
            // exceeds 15 seconds or a read that exceeds 60 seconds.
            result = "No connection to the server.";
        } catch (Exception e) {
            e.printStackTrace();
            // Anything else ends here, such as the IllegalArgumentException from a null data or a
            // runtime error raised during the manual read.
            result = "Unknown exception.";
        }

        // Returns the local status, not the body; AsyncTask passes it to onPostExecute on the main
        // thread.
        return result;
    }

    /**
     * Runs on the main thread after doInBackground, so listener callbacks may touch the UI. If the
     * task is cancelled, AsyncTask calls onCancelled instead; this class defines no onCancelled,
     * so a cancelled request fires no listener callback.
     */
    @Override
    protected void onPostExecute(String check) {
        // Two guards: any status other than OK means an exception occurred, and a null body means
        // nothing was stored. Example: when the server cannot be reached, check equals No
        // connection to the server., the first test is true, and the listener gets the fixed
        // connection message with nothing from check.
        if (!"OK".equals(check) || result == null) {
            if (listener != null) {
                // The same fixed message is sent for every kind of failure, so through this
                // argument the listener cannot tell a timeout from a protocol error.
                listener.onConnectionError(mWSControl, flag, "Cannot connect to server. Please check your connection.");
            }
            return;
        }

        // Success: the raw response text goes to the listener unparsed, together with the control
        // and flag it was requested with.
        if (listener != null) {
            listener.onConnectionDone(mWSControl, flag, result);
        }
    }

    /**
     * Maps a flag to the two request headers for its operation: Content-Type text/xml in UTF-8,
     * and a SOAPAction whose value is a quoted URI naming the remote operation, as SOAP 1.1 over
     * HTTP expects. It is static, keeps no state and builds a new array on each call, so callers
     * may change the result. Every WebServiceFlag constant has a branch, so null is returned only
     * when flag itself is null.
     */
    public static Header[] getHeader(WebServiceFlag flag) {
        // Branches are compared with == in order and the first match wins; for example, GET_COUPON
        // fails every earlier test and returns the pair whose SOAPAction is the quoted
        // PlaceApplicationGetCoupon URI. Operation names do not always echo flag names, so read
        // the branch instead of inferring from the flag: CHECK_CODE maps to
        // PlaceApplicationGetDemo and INTRANET_GET_MY_CONTACT to IntranetUpdateContact. A new
        // constant needs a branch here, or getHeader returns null for it.
        return (flag == WebServiceFlag.GET_THEME_CATEGORY) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetAppThemeList\"")
        } : (flag == WebServiceFlag.GET_THEME) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetThemeListApplications\"")
        } : (flag == WebServiceFlag.GET_PLACE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetPlacesPlace\"")
        } : (flag == WebServiceFlag.GET_TRANSLATION) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetTraductionFile\"")
        } : (flag == WebServiceFlag.GET_CONFIG) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetMainDatas\"")
        } : (flag == WebServiceFlag.GET_CONFIG_LANGUAGE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetMainDatasLangue\"")
        } : (flag == WebServiceFlag.REGISTER_DEVICE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationRegisterDevice\"")
        } : (flag == WebServiceFlag.GET_COUPON) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction", "\"http://tempuri.org/PlaceApplicationGetCoupon\"")
        } : (flag == WebServiceFlag.GET_VERSION) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationIsUpdate\"")
        } : (flag == WebServiceFlag.GET_STORE_CATEGORY) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetThemeV2\"")
        } : (flag == WebServiceFlag.GET_STORE_SUB_CATEGORY) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetSubThemeV2\"")
        } : (flag == WebServiceFlag.GET_STORE_ITEM) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetItemV2\"")
        } : (flag == WebServiceFlag.GET_PICTURE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetPictures\"")
        } : (flag == WebServiceFlag.GET_VIDEO) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetVideo\"")
        } : (flag == WebServiceFlag.GET_ALERT_SETTINGS) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetAlertDevice\"")
        } : (flag == WebServiceFlag.SAVE_ALERT_SETTINGS) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationSaveAlertDevice\"")
        } : (flag == WebServiceFlag.GET_LANGUAGE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetLangue\"")
        } : (flag == WebServiceFlag.GET_EVENT_CATEGORY) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetEventCategory\"")
        } : (flag == WebServiceFlag.GET_EVENT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetPlaceEvent\"")
        } : (flag == WebServiceFlag.GET_EVENT_LANGUAGE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetEventLanguage\"")
        } : (flag == WebServiceFlag.GET_NEWS) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetNews\"")
        } : (flag == WebServiceFlag.GET_NEWS_HOME) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetNewsHomeHome\"")
        } : (flag == WebServiceFlag.GET_EVENT_HOME) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetEventHomeLangueHomeV2\"")
        } : (flag == WebServiceFlag.GET_COUNTRY) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationCountryList\"")
        } : (flag == WebServiceFlag.CREATE_CART_COMMAND) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationCreateCommand\"")
        } : (flag == WebServiceFlag.ADD_CART) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationCommandAddItem\"")
        } : (flag == WebServiceFlag.VALIDATE_CART_COMMAND) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationValidateCommand\"")
        } : (flag == WebServiceFlag.VALIDATE_CART_COMMAND_NO_PAYPAL) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationValidateCommandNoPaypal\"")
        } : (flag == WebServiceFlag.LOGIN) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationLogIn\"")
        } : (flag == WebServiceFlag.GET_QRCODE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetQRCODE\"")
        } : (flag == WebServiceFlag.GET_PROFILE_CITY) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetCity\"")
        } : (flag == WebServiceFlag.REGISTER) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationUserRegister\"")
        } : (flag == WebServiceFlag.GET_LOYALTY_PROGRAM) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationLoyaltyProgram\"")
        } : (flag == WebServiceFlag.GET_LOYALTY_GIFT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationLoyaltyGift\"")
        } : (flag == WebServiceFlag.SCAN_MEMBER_CARD) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationScanMemberCard\"")
        } : (flag == WebServiceFlag.BUY_MEMBER_CARD) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationBuyMemberCard\"")
        } : (flag == WebServiceFlag.GET_MEMBER_CARD) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationMemberCardList\"")
        } : (flag == WebServiceFlag.GET_SURVEY_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationSurveyList\"")
        } : (flag == WebServiceFlag.GET_QUESTION_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationSurveyQuestion\"")
        } : (flag == WebServiceFlag.GET_QUESTION_ANSWER_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationQuestionItem\"")
        } : (flag == WebServiceFlag.GET_SURVEY_PARTICIPATE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationSurveyParticipate\"")
        } : (flag == WebServiceFlag.SUBMIT_SURVEY_TEXT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceAppSurveyText\"")
        } : (flag == WebServiceFlag.SUBMIT_SURVEY_DATE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceAppSurveyDate\"")
        } : (flag == WebServiceFlag.SUBMIT_SURVEY_ITEM) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceAppSurveyItem\"")
        } : (flag == WebServiceFlag.ANNONCEO_GET_CITY_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationCityList\"")
        } : (flag == WebServiceFlag.ANNONCEO_GET_THEME_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationAdsThemeListForm\"")
        } : (flag == WebServiceFlag.ANNONCEO_GET_SUBTHEME_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationAdsSubThemeListForm\"")
        } : (flag == WebServiceFlag.ANNONCEO_ADD_ANNONCEO) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationAddAnnonce\"")
        } : (flag == WebServiceFlag.UNLOCK_APP) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationUnLock\"")
        } : (flag == WebServiceFlag.GET_REPORT_TEXT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceAppReportResponseText\"")
        } : (flag == WebServiceFlag.GET_REPORT_DATE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceAppReportResponseDate\"")
        } : (flag == WebServiceFlag.GET_REPORT_ITEM) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceAppReportResponseItem\"")
        } : (flag == WebServiceFlag.GET_ADS_THEMS) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationAdsThemeList\"")
        } : (flag == WebServiceFlag.GET_ADS_SUBTHEMES) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationAdsSubThemeList\"")
        } : (flag == WebServiceFlag.GET_ADS_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationAdsList\"")
        } : (flag == WebServiceFlag.GET_ADS_IMAGES) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetAnnonceImage\"")
        } : (flag == WebServiceFlag.GET_ALL_THEME) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetApplicationsV2\"")
        } : (flag == WebServiceFlag.GET_GALLERY_CATS) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetGalleryPictures\"")
        } : (flag == WebServiceFlag.GET_GALLERY_ITEMS) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationPicturesForGetGallery\"")
        } : (flag == WebServiceFlag.GET_MY_CONTACTS) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetContact\"")
        } : (flag == WebServiceFlag.GET_EVENT_NEWS_HOME) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetHomeEventNews\"")
        } : (flag == WebServiceFlag.GET_NOTIFY_THEMES) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationNotifyThemeListForm\"")
        } : (flag == WebServiceFlag.ADD_NOTIFY) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationAddNotify\"")
        } : (flag == WebServiceFlag.GET_FORM_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetFormList\"")
        } : (flag == WebServiceFlag.GET_FORM_QUESTION) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationFormQuestion\"")
        } : (flag == WebServiceFlag.GET_FORM_QUESTION_ITEM) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationFormQuestionItem\"")
        } : (flag == WebServiceFlag.SAVE_FORM) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationFormSave\"")
        } : (flag == WebServiceFlag.SAVE_FORM_TEXT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationFormTextSave\"")
        } : (flag == WebServiceFlag.SAVE_FORM_DATE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationFormDateSave\"")
        } : (flag == WebServiceFlag.SAVE_FORM_ITEM) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationFormItemSave\"")
        } : (flag == WebServiceFlag.SAVE_FORM_FILE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationFormFileSave\"")
        } : (flag == WebServiceFlag.GET_MY_FORM_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetMyFormList\"")
        } : (flag == WebServiceFlag.GET_FORM_RESPONSE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationFormResponseListQuestion\"")
        } : (flag == WebServiceFlag.GET_FORM_RESPONSE_ITEMS) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationFormResponseListQuestionItem\"")
        } : (flag == WebServiceFlag.GET_FORM_EXCHANGE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationFormExchangeList\"")
        } : (flag == WebServiceFlag.SAVE_FORM_EXCHANGE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationFormExchangeSave\"")
        } : (flag == WebServiceFlag.REMOVE_FORM) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationFormRemove\"")
        } : (flag == WebServiceFlag.CHECK_CODE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetDemo\"")
        } : (flag == WebServiceFlag.UNLOCK_STORE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceApplicationGetItemStoreUnlock\"")
        } : (flag == WebServiceFlag.INTRANET_LOGIN) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetConnect\"")
        } : (flag == WebServiceFlag.INTRANET_FORGOT_PASSWORD) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGetPassword\"")
        } : (flag == WebServiceFlag.INTRANET_VARIF) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetVerif\"")
        } : (flag == WebServiceFlag.INTRANET_GET_ALL_CONTACT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGetContact\"")
        } : (flag == WebServiceFlag.INTRANET_GET_MY_CONTACT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetUpdateContact\"")
        } : (flag == WebServiceFlag.INTRANET_ADD_CONTACT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetAddContact\"")
        } : (flag == WebServiceFlag.INTRANET_ADD_CONTACT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetAddContact\"")
        } : (flag == WebServiceFlag.INTRANET_REMOVE_CONTACT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetRemoveContact\"")
        } : (flag == WebServiceFlag.INTRANET_SEARCH_CONTACT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetSearchContact\"")
        } : (flag == WebServiceFlag.INTRANET_GET_EVENT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGetEvent\"")
        } : (flag == WebServiceFlag.INTRANET_GET_TODAY_EVENT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetTodayEvent\"")
        } : (flag == WebServiceFlag.INTRANET_GET_GROUP) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupList\"")
        } : (flag == WebServiceFlag.INTRANET_POST_MESSAGE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetPostMessageDestinataire\"")
        } : (flag == WebServiceFlag.INTRANET_GET_MESSAGE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGetMessage\"")
        } : (flag == WebServiceFlag.INTRANET_GET_MESSAGE_COMMENT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGetMessageChild\"")
        } : (flag == WebServiceFlag.INTRANET_GET_GROUP_EVENT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetEvent\"")
        } : (flag == WebServiceFlag.INTRANET_GET_CONFIG) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGetConfig\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGetFormList\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_MYFORM_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetMyFormList\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_MANAGEFORM_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetManageFormList\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_QUESTION) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetFormQuestion\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_QUESTION_ITEM) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetFormQuestionItem\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetFormSave\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetFormResponseListQuestion\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_TEXT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetFormTextSave\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_DATE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetFormDateSave\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_FILE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetFormFileSave\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_ITEM) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetFormItemSave\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_EXCHANGE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetFormExchangeList\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_ITEMS) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetFormResponseListQuestionItem\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_EXCHANGE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetFormExchangeSave\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_CONTACT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetContact\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_SEARCH_CONTACT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeSearchContact\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_POST_MESSAGE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupePostMessage\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_MESSAGE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetMessage\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_DOC_CAT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetDocCategory\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_DOC) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetDoc\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_PHOTO_CAT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetGalery\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_PHOTO) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetPicture\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_ADD_DOC) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeDocAdd\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_DOC_COMMENT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetDocComment\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_POST_DOC_COMMENT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeDocPostComment\"")
        } : (flag == WebServiceFlag.INTRANET_GET_GROUP_PHOTO_COMMENTS) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetPictureComment\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_PHOTO_POST_MESSAGE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupePicturePostComment\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_MY_SURVEY_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetSurveyList\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_SURVEY_LIST) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeResultList\"")
        } : (flag == WebServiceFlag.INTRANET_HOME) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetHomeContent\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeSurveyGetQuestion\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION_ITEM) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeSurveyGetItem\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_ADD_PHOTO) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupePictureAdd\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_FORM_CLOSE) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetFormClose\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_GET_RIGHT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupGetRight\"")
        } : (flag == WebServiceFlag.INTRANET_GROUP_HOME) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupGetContent\"")
        } : (flag == WebServiceFlag.INTRANET_GET_GROUP_MESSAGE_COMMENT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupGetMessageChild\"")
        } : (flag == WebServiceFlag.INTRANET_CHANGE_PASSWORD) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetChangePassword\"")
        } : (flag == WebServiceFlag.INTRANET_GET_EVENT_DETAIL) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetEventAlone\"")
        } : (flag == WebServiceFlag.INTRANET_GET_PHOTO_DETAIL) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetPictureAlone\"")
        } : (flag == WebServiceFlag.INTRANET_GET_DOC_DETAIL) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetDocAlone\"")
        } : (flag == WebServiceFlag.INTRANET_GET_MESSAGE_DETAIL) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/IntranetGroupeGetMessageAlone\"")
        } : (flag == WebServiceFlag.INTRANET_GET_SCAN_CONTACT) ? new Header[]{
                new BasicHeader("Content-Type", "text/xml; charset=utf-8"),
                new BasicHeader("SOAPAction",
                        "\"http://tempuri.org/PlaceAppScanContact\"")
        } : null;
    }

    /**
     * Names each remote operation the communicator can call: fetch takes one, getHeader turns it
     * into the SOAPAction header, and the listener gets it back to know which reply arrived.
     * getHeader tests constants with ==, so their order here does not change which header is
     * chosen.
     */
    public enum WebServiceFlag {
        /**
         * Constants from here through UNLOCK_STORE map to actions whose names start with
         * PlaceApplication or PlaceApp.
         */
        GET_CONFIG,
        GET_CONFIG_LANGUAGE,
        GET_THEME_CATEGORY,
        GET_THEME,
        GET_ALL_THEME,
        GET_PLACE,
        GET_VERSION,
        GET_COUPON,
        GET_TRANSLATION,
        REGISTER_DEVICE,
        GET_STORE_CATEGORY,
        GET_STORE_SUB_CATEGORY,
        GET_STORE_ITEM,
        GET_PICTURE,
        GET_VIDEO,
        GET_EVENT,
        GET_ALERT_SETTINGS,
        SAVE_ALERT_SETTINGS,
        GET_LANGUAGE,
        GET_EVENT_CATEGORY,
        GET_EVENT_LANGUAGE,
        GET_EVENT_HOME,
        GET_NEWS,
        GET_NEWS_HOME,
        GET_COUNTRY,
        CREATE_CART_COMMAND,
        ADD_CART,
        VALIDATE_CART_COMMAND,
        VALIDATE_CART_COMMAND_NO_PAYPAL,
        LOGIN,
        GET_QRCODE,
        GET_PROFILE_CITY,
        REGISTER,
        GET_LOYALTY_PROGRAM,
        GET_LOYALTY_GIFT,
        SCAN_MEMBER_CARD,
        BUY_MEMBER_CARD,
        GET_MEMBER_CARD,
        GET_SURVEY_LIST,
        GET_QUESTION_LIST,
        GET_QUESTION_ANSWER_LIST,
        GET_SURVEY_PARTICIPATE,
        SUBMIT_SURVEY_TEXT,
        SUBMIT_SURVEY_DATE,
        SUBMIT_SURVEY_ITEM,
        ANNONCEO_GET_CITY_LIST,
        ANNONCEO_GET_THEME_LIST,
        ANNONCEO_GET_SUBTHEME_LIST,
        ANNONCEO_ADD_ANNONCEO,
        GET_REPORT_TEXT,
        GET_REPORT_DATE,
        GET_REPORT_ITEM,
        UNLOCK_APP,
        GET_ADS_THEMS,
        GET_ADS_SUBTHEMES,
        GET_ADS_LIST,
        GET_ADS_IMAGES,
        GET_GALLERY_CATS,
        GET_GALLERY_ITEMS,
        GET_MY_CONTACTS,
        GET_EVENT_NEWS_HOME,
        GET_NOTIFY_THEMES,
        ADD_NOTIFY,
        GET_FORM_LIST,
        GET_FORM_QUESTION,
        GET_FORM_QUESTION_ITEM,
        SAVE_FORM,
        SAVE_FORM_TEXT,
        SAVE_FORM_DATE,
        SAVE_FORM_ITEM,
        SAVE_FORM_FILE,
        GET_MY_FORM_LIST,
        GET_FORM_RESPONSE,
        GET_FORM_RESPONSE_ITEMS,
        GET_FORM_EXCHANGE,
        SAVE_FORM_EXCHANGE,
        REMOVE_FORM,
        /**
         * Its action in getHeader is PlaceApplicationGetDemo, a name that does not follow the
         * flag.
         */
        CHECK_CODE,

        /**
         * UNLOCK_STORE maps to PlaceApplicationGetItemStoreUnlock. The INTRANET constants that
         * follow map to actions starting with Intranet, except INTRANET_GET_SCAN_CONTACT, which
         * maps to PlaceAppScanContact.
         */
        UNLOCK_STORE,
        // ********** INTRANET
        INTRANET_LOGIN,
        INTRANET_FORGOT_PASSWORD,
        INTRANET_VARIF,
        INTRANET_GET_CONFIG,
        INTRANET_CHANGE_PASSWORD,
        INTRANET_HOME,
        INTRANET_GROUP_HOME,
        INTRANET_GET_ALL_CONTACT,
        /**
         * Despite its name, getHeader maps this flag to IntranetUpdateContact.
         */
        INTRANET_GET_MY_CONTACT,
        INTRANET_ADD_CONTACT,
        INTRANET_REMOVE_CONTACT,
        INTRANET_SEARCH_CONTACT,
        INTRANET_GET_EVENT,
        INTRANET_GET_TODAY_EVENT,
        INTRANET_POST_MESSAGE,
        INTRANET_GET_MESSAGE,
        INTRANET_GET_MESSAGE_COMMENT,
        INTRANET_GET_GROUP_MESSAGE_COMMENT,
        INTRANET_GET_GROUP,
        INTRANET_GET_GROUP_EVENT,
        INTRANET_GROUP_GET_RIGHT,
        INTRANET_GROUP_POST_MESSAGE,
        INTRANET_GROUP_GET_MESSAGE,
        INTRANET_GROUP_GET_PHOTO_CAT,
        INTRANET_GROUP_GET_PHOTO,
        INTRANET_GROUP_ADD_PHOTO,
        INTRANET_GET_GROUP_PHOTO_COMMENTS,
        INTRANET_GROUP_PHOTO_POST_MESSAGE,
        /**
         * Watch the pairing in getHeader: this flag maps to IntranetGroupeGetSurveyList, while the
         * next one, INTRANET_GROUP_GET_SURVEY_LIST, maps to IntranetGroupeResultList.
         */
        INTRANET_GROUP_GET_MY_SURVEY_LIST,
        INTRANET_GROUP_GET_SURVEY_LIST,
        INTRANET_GROUP_GET_FORM_LIST,
        INTRANET_GROUP_FORM_CLOSE,
        INTRANET_GROUP_GET_MYFORM_LIST,
        INTRANET_GROUP_GET_MANAGEFORM_LIST,
        INTRANET_GROUP_GET_FORM_QUESTION,
        INTRANET_GROUP_GET_FORM_QUESTION_ITEM,
        INTRANET_GROUP_SAVE_FORM,
        INTRANET_GROUP_SAVE_FORM_TEXT,
        INTRANET_GROUP_SAVE_FORM_DATE,
        INTRANET_GROUP_SAVE_FORM_FILE,
        INTRANET_GROUP_SAVE_FORM_ITEM,
        INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION,
        INTRANET_GROUP_GET_FORM_RESPONSE_ITEMS,
        INTRANET_GROUP_GET_FORM_EXCHANGE,
        INTRANET_GROUP_SAVE_FORM_EXCHANGE,
        INTRANET_GROUP_GET_CONTACT,
        INTRANET_GROUP_SEARCH_CONTACT,
        INTRANET_GROUP_GET_DOC_CAT,
        INTRANET_GROUP_GET_DOC,
        INTRANET_GROUP_ADD_DOC,
        INTRANET_GROUP_GET_DOC_COMMENT,
        INTRANET_GROUP_POST_DOC_COMMENT,
        INTRANET_GROUP_GET_SURVEY_QUESTION,
        INTRANET_GROUP_GET_SURVEY_QUESTION_ITEM,
        /**
         * The four DETAIL flags map to the IntranetGroupeGet actions ending in Alone, one each for
         * event, picture, document and message.
         */
        INTRANET_GET_EVENT_DETAIL,
        INTRANET_GET_PHOTO_DETAIL,
        INTRANET_GET_DOC_DETAIL,
        INTRANET_GET_MESSAGE_DETAIL,
        /**
         * An intranet flag whose action, PlaceAppScanContact, uses the PlaceApp prefix.
         */
        INTRANET_GET_SCAN_CONTACT,
    }

}
