/*
 * Checks the public APIClient and APIClientManager calls that no screen makes, against a freshly
 * restarted AuthServer. It raises one authentication request to get a log idx. Each row maps a
 * substring expected in the answer to the call that should produce it, and each call runs on a
 * Phone through MainMenuTest.call. After the rows, the server is stopped and checkUpdate must
 * report failure -10.
 */
package com.lorvodor.msaber25.Daeduck;

import static com.lorvodor.msaber25.Daeduck.MainMenuTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.lorvodor.msaber25.Daeduck.Manager.APIClientManager;
import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import authserver.AuthServer;

/** The public calls of APIClient and APIClientManager that no screen makes, against the server stand-in, then one with it stopped. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * A linked map keeps the rows in insertion order, and later rows depend on earlier ones; for
     * example, getServerToken expects the tok-2 set by setToken. Keys must be unique, since a
     * repeated key would replace the earlier row.
     */
    private final Map<String, Consumer<NetworkRootCallback>> rows = new LinkedHashMap<>();

    /**
     * Builds ContentValues from alternating keys and values, storing every value as text; for
     * example, values("user", 1001) puts "1001" under user.
     */
    private static ContentValues values(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        return v;
    }

    @Test
    public void everyCallReachesItsEndpointAndHandsBackTheParsedAnswerOrFails() throws Exception {
        AuthServer server = Servers.restart();
        Phone phone = new Phone(System.out);
        // raiseRequest returns the new request's index, which later rows use both as expected text
        // and as a call argument.
        int idx = server.raiseRequest("hong01", 3, 1, "135790", "p-one", null, null, null, null, null, null, 10);
        ContentValues user = NetworkParam.userValidation("hong01", "홍길동", "01012345678");

        // the part of its answer expected from the running server <- the call
        rows.put("{\"result\":1,\"description\":\"\",\"data\":{\"ANDROIDVERSION\":\"1.0.0\",\"ANDROIDURL\":\"https://127.0.0.1:21443/download/msaber.apk\"}}", APIClient::checkUpdate);
        // Synchronous calls are wrapped so that their return value passes through the same
        // callback as the asynchronous calls.
        rows.put("\"USR\":1001", cb -> cb.receiveResult(APIClient.getUserValidationSync(user)));
        rows.put("\"USR\":1005", cb -> cb.receiveResult(APIClient.getUserValidationSync(NetworkParam.userValidation("rnd05", "R&D팀", "01056789012"))));   // a name the form must encode
        rows.put("{\"result\":1,", cb -> APIClient.setToken(values("user", 1001, "token", "tok-2"), cb));
        rows.put("tok-2", cb -> APIClient.getServerToken(NetworkParam.severToken("hong01"), cb));
        rows.put("true", cb -> APIClient.setUUID(values("user", 1001, "uuid", "uu-2"), cb));
        // The answer must contain the idx raised above.
        rows.put("" + idx, cb -> cb.receiveResult(APIClient.getLogIndexSync(NetworkParam.logIndex(11))));
        rows.put("\"AUTHTYPE\":3", cb -> cb.receiveResult(APIClient.getLogDetailItemSync(NetworkParam.logDetail(idx))));
        rows.put("\"result\":1,\"description\":\"요청된 인증이 있습니다.\",\"idx\":" + idx, cb -> APIClientManager.getIndexAsync(11, cb::receiveResult));
        rows.put("\"OTP\":\"135790\"", cb -> APIClientManager.getLogDetailInfoAsync(idx, cb::receiveResult));
        rows.put("[{\"TYPE\":2,\"SITE\":\"사내 그룹웨어\",", cb -> APIClient.getLogList(NetworkParam.logList(11), cb));
        rows.put("{\"IDX\":3,\"CODE\":\"DD03\",\"SITE\":\"사내 메일\"}]", cb -> APIClient.getSiteData(null, cb));

        for (Map.Entry<String, Consumer<NetworkRootCallback>> r : rows.entrySet()) {
            // call returns the text the callback received, or "failed" followed by a code.
            String got = call(phone, r.getValue());
            assertTrue(r.getKey() + " in " + got, got.contains(r.getKey()));
        }
        server.stop();
        // Once the server is stopped, checkUpdate gets no response and the result must be exactly
        // "failed -10".
        assertEquals("no answer: NetworkErrorCode.kFail_ResponseNull", "failed -10", call(phone, APIClient::checkUpdate));
    }
}
