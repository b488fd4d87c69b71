package com.lornelia.gamestream.core.binding;

import android.app.Activity;
import android.widget.FrameLayout;

import com.lornelia.base.communication.nvstream.av.audio.AudioRenderer;
import com.lornelia.gamestream.core.binding.input.InputDeviceMonitor;
import com.lornelia.gamestream.core.binding.input.capture.InputCapture;
import com.lornelia.gamestream.core.binding.input.capture.InputCaptureFactory;
import com.lornelia.gamestream.core.binding.input.virtual_controller.VirtualController;
import com.lornelia.gamestream.core.computers.IdentityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchBindingTest {
    @Test
    public void scratch() {
        AudioRenderer a = AudioRendererProvider.getAudioRenderer();
        System.out.println("SCRATCH audio setup " + a.setup(1) + " / 5.1 " + AudioRendererProvider.getAudioRenderer().setup(2));
        a.playDecodedAudio(new byte[400], 0, 400);
        a.cleanup();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        InputCapture c = InputCaptureFactory.getInputCaptureProvider(act, null);
        c.enableCapture(); c.disableCapture(); c.destory();
        FrameLayout fl = new FrameLayout(act);
        VirtualController vc = new VirtualController(null, fl, act);
        vc.refreshLayout(); vc.refreshLayout();
        System.out.println("SCRATCH vc children " + fl.getChildCount());
        new InputDeviceMonitor(null, false).onInputDeviceAdded(0);
        IdentityManager.init(RuntimeEnvironment.getApplication());
        String id = IdentityManager.getUniqueId();
        IdentityManager.init(RuntimeEnvironment.getApplication());
        System.out.println("SCRATCH id " + id + " same " + id.equals(IdentityManager.getUniqueId()));
    }
}
