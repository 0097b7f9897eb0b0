/*
 * Tests DooreMeApi.getWeather against the server set up by Runs.weatherAtStub. It checks which
 * city code is asked for, the fallback to the host saved as the weather IP, and that a mobile
 * network without extra info still reaches the service. weather() clears the request log first, so
 * its check that the expected path was requested sees only that one call.
 */
package com.midatix.dooreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.midatix.dooreme.models.Weather;
import com.midatix.dooreme.net.DooreMeApi;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private static Weather weather(String city, String requestedPath) {
		Runs.SERVER.clearLog();
		Weather w = DooreMeApi.getWeather(city, Runs.app());
		assertTrue(Runs.SERVER.requests().contains(requestedPath));
		return w;
	}

	@Test
	public void municipalityCodesAreAskedAtCityLevelOthersAsTheyAre() {
		Runs.onWifi();
		Runs.weatherAtStub();
		// 北京 010101 and 上海 020101 in the table; 杭州 210101 keeps its code.
		assertEquals("晴", weather("北京市", "/data/101010100.html").weather);
		assertEquals("18℃~11℃", weather("上海", "/data/101020100.html").temp);
		Weather hz = weather("杭州市", "/data/101210101.html");
		assertEquals("小雨", hz.weather);
		assertEquals("东风微风", hz.wind);
		assertEquals("杭州市", hz.city);
	}

	@Test
	public void whenTheNamedHostFailsTheWeatherIpHostIsAsked() throws Exception {
		// The named host can't be resolved here, so only the weatherIP host can answer; the
		// saved IP is replaced only when the named host answers.
		Runs.onWifi();
		Runs.weatherAtStub();
		String stub = AppController.getWeatherIP();
		assertEquals("小雨", DooreMeApi.getWeather("杭州", Runs.app()).weather);
		assertEquals(stub, AppController.getWeatherIP());

		int closed;
		// Port 0 lets the system pick a free port; closing the socket at the end of the try leaves
		// that port with nothing listening, so the saved weather IP refuses connections and
		// getWeather returns null.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		AppController.setWeatherIP("127.0.0.1:" + closed);
		assertNull(DooreMeApi.getWeather("杭州", Runs.app()));
	}

	@Test
	public void aMobileNetworkWithoutExtraInfoGoesStraightToTheService() {
		// Some devices give a mobile network no extra info (no carrier gateway name).
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// ShadowNetworkInfo.newInstance takes no type name, so the name is written by reflection
		// to describe a mobile network.
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) Runs.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		Runs.weatherAtStub();
		assertEquals("小雨", DooreMeApi.getWeather("杭州", Runs.app()).weather);
	}
}
