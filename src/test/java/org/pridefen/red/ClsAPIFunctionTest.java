/*
 * Serves a fixed JSON array from a handler on the shared local HTTP server and records what
 * arrives there. It then calls Call_API once with APIType 1, checking both the parsed reply and
 * the request's body and headers. A second call with APIType 0 must return null without reaching
 * the handler. The finally block puts the static flag and the server back as other tests expect
 * them.
 */
package org.pridefen.red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** ClsAPIFunction.Call_API: APIType 1 posts the JSON to the office's web API and returns the array it answers; 0 is off. */
@RunWith(RobolectricTestRunner.class)
public class ClsAPIFunctionTest {

	@Test
	public void postsJsonAndReturnsTheServersArray() throws Exception {
		LocalServers.start();
		// Slot 0 holds the body, 1 the Content-Type and 2 the Authorization header; an array is
		// used because the handler lambda can only capture effectively final locals.
		String[] seen = new String[3];
		LocalServers.http.createContext("/api/upload", x -> {
			seen[0] = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			seen[1] = x.getRequestHeaders().getFirst("Content-Type");
			seen[2] = x.getRequestHeaders().getFirst("Authorization");
			byte[] answer = "[{\"RespId\":\"100101001\",\"Status\":\"Saved\"}]".getBytes(StandardCharsets.UTF_8);
			// The length passed is the byte count of the encoded reply, which the handler must
			// declare before it writes the body.
			x.sendResponseHeaders(200, answer.length);
			try (OutputStream o = x.getResponseBody()) {
				o.write(answer);
			}
		});
		String url = "http://127.0.0.1:" + LocalServers.http.getAddress().getPort() + "/api/upload";
		try {
			JSONArray r = ClsAPIFunction.Call_API(url, new JSONObject().put("RespId", "100101001"));
			assertEquals("Saved", r.getJSONObject(0).getString("Status"));
			assertEquals("{\"RespId\":\"100101001\"}", seen[0]);
			assertEquals("application/json", seen[1]);
			assertEquals("Basic YOUR_CREDENTIALS", seen[2]);

			ClsDeclaration.APIType = 0;
			// Cleared so that the null checked below shows no request reached the handler, rather
			// than the body left over from the first call.
			seen[0] = null;
			assertNull(ClsAPIFunction.Call_API(url, new JSONObject()));
			assertNull(seen[0]);
		} finally {
			// HttpServer.createContext refuses a path that is already registered, so removing it
			// here lets later tests register /api/upload again.
			ClsDeclaration.APIType = 1;
			LocalServers.http.removeContext("/api/upload");
		}
	}
}
