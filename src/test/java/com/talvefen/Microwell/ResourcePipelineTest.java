package com.talvefen.Microwell;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The resources built by aapt carry the values that R.java and the code's literal ids name. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void headerLayoutInflatesWithItsIdsAtRJavaValues() {
        Application app = RuntimeEnvironment.getApplication();
        View header = LayoutInflater.from(app).inflate(R.layout.main_header, null);
        assertNotNull(header.findViewById(R.id.left));
        assertNotNull(header.findViewById(R.id.header_title));
        assertNotNull(header.findViewById(2131296593)); // header_title2, as NewFreshTime names it
        assertNotNull(header.findViewById(R.id.right));
        assertEquals("Microwell", app.getString(R.string.app_name));
    }
}
