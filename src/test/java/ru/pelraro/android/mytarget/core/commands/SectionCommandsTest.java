package ru.pelraro.android.mytarget.core.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import ru.pelraro.android.mytarget.core.AdSlot;
import ru.pelraro.android.mytarget.core.constants.ParamKeys;
import ru.pelraro.android.mytarget.core.models.AdResponse;
import ru.pelraro.android.mytarget.core.models.AdSection;

@RunWith(RobolectricTestRunner.class)
public class SectionCommandsTest {

    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    @Test
    public void emptySectionFallsBackToItsNextSection() throws Exception {
        final String root = "{\"banners\":[{\"id\":\"r\"}],\"sections\":[{\"url\":\"" + url("/a")
                + "\",\"stats\":{\"serviceAnswerEmpty\":[\"" + url("/a-empty") + "\"]},"
                + "\"next\":{\"url\":\"" + url("/b") + "\"}}]}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/root":
                        return new MockResponse().setBody(root);
                    case "/a":
                        return new MockResponse().setBody("{\"banners\":[]}");
                    case "/b":
                        return new MockResponse().setBody("{\"banners\":[{\"id\":\"b1\"},{\"id\":\"b2\"}]}");
                    default:
                        return new MockResponse();
                }
            }
        });

        LoadSectionsCommand command = new LoadSectionsCommand(new AdSection(url("/root")), new AdSlot(7, "appwall"), context);
        command.run();

        AdResponse response = command.result;
        assertNotNull(response);
        assertEquals(3, response.getBanners().size());
        assertEquals("b2", response.getBanners().get(2).getString("id"));
        assertEquals(3, response.getCounter(ParamKeys.MAIN_COUNTER).getCount());
        // the empty answer of /a is reported on its stat URL
        boolean emptyReported = false;
        RecordedRequest request;
        while ((request = server.takeRequest(5, TimeUnit.SECONDS)) != null) {
            emptyReported |= "/a-empty".equals(request.getPath());
            if (emptyReported) {
                break;
            }
        }
        assertTrue(emptyReported);
    }

    @Test
    public void appwallLoadUsesTheSlotsStoredDataWithoutRequest() throws Exception {
        AdSlot slot = new AdSlot(42, "appwall");
        StoreAdDataCommand store = new StoreAdDataCommand(slot.getCacheTimeout(), 42, "{\"banners\":[{\"id\":\"c\"}]}", context);
        store.run();
        assertTrue(store.result);

        LoadAppwallAdCommand command = new LoadAppwallAdCommand(new AdSection(url("/never")), slot, context);
        command.run();

        assertEquals(1, command.result.getBanners().size());
        assertEquals(0, server.getRequestCount());
    }
}
