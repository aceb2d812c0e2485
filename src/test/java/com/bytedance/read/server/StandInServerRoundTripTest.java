/*
 * Checks that Retrofit requests built for a fixed https host arrive at a StandInServer named in
 * NetClient.SERVER_PROPERTY, with no Robolectric runner involved. The book-detail endpoint is
 * declared twice, once returning an RxJava Single and once a plain Call, so both adapter paths are
 * covered. Responses are parsed into a generic envelope around a Book.
 */
package com.bytedance.read.server;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.ttnet.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import io.reactivex.Single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A service on a fixed app host reaches the stand-in server through the read.server setting. */
public class StandInServerRoundTripTest {
    /**
     * For a known book the envelope carries code 0 with data. For an unknown one it carries code
     * 1401 and null data.
     */
    static class Envelope<T> {
        int code;
        String message;
        T data;
    }

    static class Book {
        String book_name;
        int serial_count;
        String last_chapter_item_id;
    }

    interface BookService {
        @GET("/reading/bookapi/detail/v1/")
        Single<Envelope<Book>> detail(@Query("book_id") String bookId);

        @GET("/reading/bookapi/detail/v1/")
        Call<Envelope<Book>> detailCall(@Query("book_id") String bookId);
    }

    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void bookDetailComesBackParsedInSingleAndCallForms() throws Exception {
        BookService service = new Retrofit.Builder().baseUrl("https://ic.service.example/")
                .commonParams(new Retrofit.CommonParams() {
                    @Override
                    public Map<String, String> get() {
                        // Every request built by this service gets gender=1 added as a common
                        // parameter.
                        return Collections.singletonMap("gender", "1");
                    }
                })
                .build().create(BookService.class);

        Envelope<Book> detail = service.detail("1003").blockingGet();
        assertEquals(0, detail.code);
        assertEquals("The Clockmaker's Apprentice", detail.data.book_name);
        assertEquals(5, detail.data.serial_count);
        assertEquals("100305", detail.data.last_chapter_item_id);

        // An unknown book still answers HTTP 200; the failure shows only in the envelope code 1401
        // with null data, so callers must check code and not the status.
        SsResponse<Envelope<Book>> unknown = service.detailCall("404").execute();
        assertEquals(200, unknown.code());
        assertEquals(1401, unknown.body().code);
        assertNull(unknown.body().data);
    }
}
