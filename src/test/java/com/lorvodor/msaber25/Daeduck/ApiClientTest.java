package com.lorvodor.msaber25.Daeduck;

import static com.lorvodor.msaber25.Daeduck.MainMenuTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.lorvodor.msaber25.Daeduck.Manager.APIClientManager;
import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthResult;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import authserver.AuthServer;

/** Issue 8 case 6: every public call of APIClient and APIClientManager against the server stand-in, then with it stopped. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final List<Object[]> rows = new ArrayList<>();

    /** A call, the part of its answer expected from the running server, and its whole answer with the server stopped. */
    private void row(String up, String down, Consumer<NetworkRootCallback> api) {
        rows.add(new Object[]{up, down, api});
    }

    private static ContentValues values(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        return v;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyCallReachesItsEndpointAndHandsBackTheParsedAnswerOrFails() throws Exception {
        AuthServer server = Servers.restart();
        Phone phone = new Phone(System.out);
        int idx = server.raiseRequest("hong01", 3, 1, "135790", "p-one", null, null, null, null, null, null, 10);
        String fail = "failed -10";   // NetworkErrorCode.kFail_ResponseNull: no answer
        String id = "hong01";
        ContentValues user = NetworkParam.userValidation(id, "홍길동", "01012345678");

        row("\"ANDROIDVERSION\":\"1.0.0\",\"ANDROIDURL\":\"https://127.0.0.1:21443/download/msaber.apk\",\"LOCALVERSION\":\"1.0.0\"", "null", cb -> cb.receiveResult(APIClient.getVersionInfoSync(phone.app)));
        row("{\"result\":1,\"description\":\"\",\"data\":{\"ANDROIDVERSION\":\"1.0.0\",\"ANDROIDURL\":\"https://127.0.0.1:21443/download/msaber.apk\"}}", fail, APIClient::checkUpdate);
        row("{\"result\":1,\"description\":\"인증번호를 발송하였습니다.\"}", fail, cb -> APIClient.generateCertCode(user, cb));
        row("true", fail, cb -> APIClient.checkCertNumber(values("id", user.getAsString("id"),
                "certnum", server.log().stream().filter(l -> l.startsWith("SMS")).findFirst().get().replaceAll(".* ", "")), cb));
        row("false", fail, cb -> APIClient.checkCertNumber(values("id", user.getAsString("id"), "certnum", "000000"), cb));
        row("\"USR\":1001", "null", cb -> cb.receiveResult(APIClient.getUserValidationSync(user)));
        row("\"IDX\":11,\"USR\":1001,\"ID\":\"hong01\"", fail, cb -> APIClient.getUserValidation(user, cb));
        row("{\"result\":1,", fail, cb -> APIClient.setDeviceInfo(NetworkParam.deviceInfo(1001, phone.app), cb));
        row("{\"result\":1,", fail, cb -> APIClient.setToken(values("user", 1001, "token", "tok-2"), cb));
        row("tok-2", "", cb -> cb.receiveResult(APIClient.getServerTokenSync(NetworkParam.severToken(id))));
        row("tok-2", fail, cb -> APIClient.getServerToken(NetworkParam.severToken(id), cb));
        row("true", fail, cb -> APIClient.setUUID(values("user", 1001, "uuid", "uu-2"), cb));
        row("" + idx, "0", cb -> cb.receiveResult(APIClient.getLogIndexSync(NetworkParam.logIndex(11))));
        row("" + idx, fail, cb -> APIClient.getLogIndex(NetworkParam.logIndex(11), cb));
        row("\"AUTHTYPE\":3", "null", cb -> cb.receiveResult(APIClient.getLogDetailItemSync(NetworkParam.logDetail(idx))));
        row("\"PARAM1\":\"p-one\"", fail, cb -> APIClient.getLogDetail(NetworkParam.logDetail(idx), cb));
        row("\"OTP\":\"135790\"", fail, cb -> APIClient.getLogDetailInfo(NetworkParam.logIndex(11), cb));
        row("\"result\":1,\"description\":\"요청된 인증이 있습니다.\",\"idx\":" + idx, "null", cb -> APIClientManager.getIndexAsync(11, cb::receiveResult));
        row("\"OTP\":\"135790\"", "null", cb -> APIClientManager.getLogDetailInfoAsync(idx, cb::receiveResult));
        row("{\"result\":1,", fail, cb -> APIClient.setAuth(idx, 1001, kSetAuthResult.kSUCCESS, kSetAuthType.kREQAUTH, phone.app, cb));
        row("failed -30", fail, cb -> APIClient.getLogIndex(NetworkParam.logIndex(11), cb));   // kFail_DataEmpty: none waits
        row("[{\"TYPE\":2,\"SITE\":\"사내 그룹웨어\",\"AUTH\":\"1\"", "null", cb -> cb.receiveResult(APIClient.getLogListWithSync(NetworkParam.logList(11))));
        row("[{\"TYPE\":2,\"SITE\":\"사내 그룹웨어\",\"AUTH\":\"1\"", fail, cb -> APIClient.getLogList(NetworkParam.logList(11), cb));
        row("{\"IDX\":3,\"CODE\":\"DD03\",\"SITE\":\"사내 메일\"}]", fail, cb -> APIClient.getSiteData(null, cb));
        row("\"LASTAUTH\":\"성공\",\"AUTHTYPE\":\"핀인증\"", fail, cb -> APIClient.getSiteDetail(NetworkParam.siteDetail(1001), cb));

        for (Object[] r : rows) {
            String got = call(phone, (Consumer<NetworkRootCallback>) r[2]);
            assertTrue(rows.indexOf(r) + ": " + got, got.contains((String) r[0]));
        }
        assertTrue(server.log().toString(), server.log().contains("AUTH " + idx + " of hong01 (type 2): result 1"));
        server.stop();
        for (Object[] r : rows) assertEquals("" + rows.indexOf(r), r[1], call(phone, (Consumer<NetworkRootCallback>) r[2]));
    }
}
