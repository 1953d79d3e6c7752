/*
 * Checks that Injector.applyAll sets a named drawable as a named view's background only when the
 * view and the drawable both resolve and every attached condition holds. The test builds
 * MainActivity with Robolectric and applies two batches of params against the content root. After
 * the first batch, dialogContainer's background must still be null; after the second,
 * unconditional batch it must be set. The controller is torn down in finally, so a failing
 * assertion does not leave the activity running into later tests.
 */
package com.solvavex.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.solvavex.build.custom.AttributeParams;
import com.solvavex.build.custom.ConditionalParams;
import com.solvavex.build.custom.ModalTypeCondition;
import com.solvavex.build.custom.NavigationContext;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.StandIns;
import com.solvavex.solitaire.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InjectorTest {

    @Test
    public void namedDrawableBecomesTheNamedViewsBackgroundOnlyWhenBothExistAndTheConditionHolds() throws Exception {
        StandIns.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View root = controller.get().findViewById(android.R.id.content);
            View target = root.findViewById(R.id.dialogContainer);
            assertNull(target.getBackground());

            // Each of these three params fails for its own reason: an unknown view name, an
            // unknown drawable name, and a ModalTypeCondition that the assertion below shows does
            // not hold for a new NavigationContext.
            Injector.applyAll(Arrays.asList(
                    new ConditionalParams(AttributeParams.get("noSuchView", "app_icon", "drawable", "background")),
                    new ConditionalParams(AttributeParams.get("dialogContainer", "no_such_drawable", "drawable", "background")),
                    new ConditionalParams(AttributeParams.get("dialogContainer", "app_icon", "drawable", "background"), new ModalTypeCondition())),
                    new NavigationContext(), root);
            assertNull(target.getBackground());

            Injector.applyAll(Collections.singletonList(
                    new ConditionalParams(AttributeParams.get("dialogContainer", "app_icon", "drawable", "background"))),
                    new NavigationContext(), root);
            // Robolectric's drawable shadow records the resource id the drawable was loaded from,
            // which ties the background to app_icon rather than to any drawable.
            assertEquals(R.drawable.app_icon, shadowOf(target.getBackground()).getCreatedFromResId());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
