/*
 * Exercises NetworkManager's blocking syncReq and the RequestAsyncTask callback path against
 * MiteRexServer. The tests check that an answer parses into its response object. They also check
 * that a stopped server or a refused token comes back as an ErrorRes code.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.req.AppConfigReq;
import com.miterex.sdk.model.req.LoginCheckReq;
import com.miterex.sdk.model.res.AppConfigRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginCheckRes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NetworkTest extends SdkTestCase {
    /**
     * Filled by onError in send; JUnit makes a new instance for each test, so every test starts
     * with an empty list.
     */
    private final List<ErrorRes> errors = new ArrayList<>();

    private <R> void send(LoginActivity activity, Class<R> type, com.miterex.sdk.model.req.MiteRexReq req) {
        // Successes are ignored; only errors are kept for the assertions.
        new RequestAsyncTask<>(activity, type, new RequestAsyncTask.OnRequestResponse<R>() {
            @Override
            public void onSuccess(R r) {
            }

            @Override
            public void onError(ErrorRes errorRes) {
                errors.add(errorRes);
            }
        }).execute(req);
        // Called so that, before send returns, the task has finished and any onError has already
        // added to errors.
        idle();
    }

    @Test
    public void answerParsesIntoItsResponse() throws Exception {
        startGame();
        // syncReq hands back the raw answer, which AppConfigRes parses.
        AppConfigRes res = new AppConfigRes(NetworkManager.getInstance().syncReq(new AppConfigReq()));
        assertTrue(res.isSuccess());
        assertEquals("sample-game", res.getGameId());
        assertEquals("MMK", res.getCurrency());
        assertEquals("mrx-sample-game", requests("app.config").get(0).get("appId"));
    }

    @Test
    public void stoppedServerIsANetworkError() {
        startGame();
        LoginActivity screen = startNextScreen(game);
        server.stop();
        // With the server down, syncReq returns the ERROR_NETWORK constant instead of an answer,
        // while the async path turns the same failure into an ErrorRes with NETWORK_ERROR.
        assertEquals(Constant.ERROR_NETWORK, NetworkManager.getInstance().syncReq(new AppConfigReq()));
        send(screen, AppConfigRes.class, new AppConfigReq());
        assertEquals(Constant.BACKEND_ERROR_CODE.NETWORK_ERROR, errors.get(0).getCode());
    }

    @Test
    public void failingAnswerReachesOnError() {
        startGame();
        send(startNextScreen(game), LoginCheckRes.class, new LoginCheckReq("unknown-token", 1));
        // An unknown token must arrive in onError with the token-invalid code and its user-facing
        // message.
        assertEquals(Constant.BACKEND_ERROR_CODE.API_CODE_TOKEN_INVALID, errors.get(0).getCode());
        assertEquals("Your session has ended. Please log in again.", errors.get(0).getErrMsg());
    }
}
