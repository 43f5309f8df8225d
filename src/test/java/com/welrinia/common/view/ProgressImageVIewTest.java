/*
 * Builds ProgressImageVIew from an attribute set and checks that roundColor, max and style are
 * read, with "FILL" read back as style 1. It also checks that setMaxProgress(0) throws
 * IllegalArgumentException.
 */
package com.welrinia.common.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.welrinia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressImageVIewTest {

    @Test
    public void aLayoutSetsTheRoundColourMaxAndStyle() {
        ProgressImageVIew view = new ProgressImageVIew(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.roundColor, "#ff0000").addAttribute(R.attr.max, "200").addAttribute(R.attr.style, "FILL").build());
        assertEquals(Color.RED, view.getRoundColor());
        assertEquals(200, view.getMaxProgress());
        assertEquals(1, view.getStyle());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMaxOfZeroIsRefusedBeforeItCanBeDrawn() {
        new ProgressImageVIew(RuntimeEnvironment.getApplication()).setMaxProgress(0);
    }
}
