package com.brividex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

	@Test
	public void loginButtonOpensLoginScreen() {
		StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		View login = activity.findViewById(R.id.btnStartLogin);
		assertTrue(login.isShown());
		assertTrue(activity.findViewById(R.id.btnStartRegister).isShown());

		login.performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
	}
}
