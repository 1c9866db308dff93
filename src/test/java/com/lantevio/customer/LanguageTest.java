package com.lantevio.customer;

import com.lantevio.customer.Activities.ChooseLanguageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class LanguageTest extends AppTest {

    @Test
    public void firstLaunchOpensTheLanguageChooserAndFinishes() throws Exception {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();

        follow(ChooseLanguageActivity.class);
        assertTrue(base.isFinishing());
    }
}
