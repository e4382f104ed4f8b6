/*
 * Robolectric tests that drive HuaweiPayAgent.startPayment against a local OrderServer and collect
 * every listener callback into results as "success …" or "fail …" text. Each test starts a fresh
 * server on the port of AppConfig.BASE_URL, so the agent's order checks reach it. In the
 * HMSAgent.Pay stub a payment is cancelled unless setPaidForTest(true) was called, which is what
 * separates the unpaid and paid cases. tearDown clears that static flag and stops the server, so
 * no test inherits the previous one's state.
 */
package com.belvonix.nolohome.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvonix.nolohome.Waits;
import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.config.AppConfig;
import com.belvonix.nolohome.core.utils.AesUtil;
import com.belvonix.nolohome.foundation.callback.PayResultListener;
import com.belvonix.nolohome.pay.huawei.HuaweiPayAgent;
import com.huawei.android.hms.agent.HMSAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import stubs.order.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPayAgentTest {
    private static final String KEY = "YOUR_DECRYPT_KEY";

    private OrderServer server;
    private HuaweiPayAgent agent;
    private final List<String> results = new ArrayList<>();
    private final PayResultListener listener = new PayResultListener() {
        @Override
        public void onStatuSucess(String msg) {
            results.add("success " + msg);
        }

        @Override
        public void onStatuFail(String msg) {
            results.add("fail " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new OrderServer(KEY);
        server.start(URI.create(AppConfig.BASE_URL).getPort());
        agent = new HuaweiPayAgent(NoloApplicationLike.getAppAgency());
    }

    @After
    public void tearDown() {
        // The flag is static, so without this reset a paid test would make the next test's payment
        // succeed too.
        HMSAgent.Pay.setPaidForTest(false);
        server.stop();
    }

    @Test
    public void unpaidOrderFailsAtTheServerCheck() throws Exception {
        agent.startPayment(server.createOrder("user-1", 60), "user-1", "", listener);
        // The result can arrive from another thread: the paid stub runs on a background thread and
        // posts back to the main looper. Polling until the first callback lands keeps the
        // assertions from running before it.
        Waits.until("pay result", () -> !results.isEmpty());

        assertEquals(List.of("fail pay_fail_Server_feedback_check_failed！！1002"), results);
        // The order id is checked on the server itself, so a failed client check must also leave
        // the server's record unpaid.
        assertFalse(server.isPaid("HW1"));
    }

    @Test
    public void paidOrderIsConfirmedByTheServer() throws Exception {
        HMSAgent.Pay.setPaidForTest(true);
        agent.startPayment(server.createOrder("user-2", 120), "user-2", "", listener);
        Waits.until("pay result", () -> !results.isEmpty());

        assertEquals(List.of("success pay_success"), results);
        assertTrue(server.isPaid("HW1"));
    }

    @Test
    public void refusedOrEmptyOrdersEndWithoutPaying() throws Exception {
        // A refused response code fails on the calling thread, since the assertion follows without
        // any wait.
        agent.startPayment(AesUtil.encrypt("{\"responseCode\":\"2001\"}", KEY), "user-3", "", listener);
        assertEquals(List.of("fail 支付失败！！==2001"), results);

        // Code 0000 with only an orderid still fails, because the other pay fields are missing.
        // The result is the second entry in results.
        agent.startPayment(AesUtil.encrypt("{\"responseCode\":\"0000\",\"orderid\":\"HW9\"}", KEY), "user-3", "", listener);
        assertEquals("fail 支付失败！！== 服务器支付参数不全", results.get(1));

        agent.startPayment("", "user-3", "", listener);
        // An empty order gives no callback at all. Sleeping and then draining the main looper lets
        // any late or posted callback run, so the count of 2 proves that nothing was added.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
    }
}
