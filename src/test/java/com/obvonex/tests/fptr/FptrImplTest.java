/*
 * Checks that a refused date leaves the register's clock as it was and that new device settings
 * keep the device enabled or disabled.
 */
package com.obvonex.tests.fptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

public class FptrImplTest extends AppTest {

    @Test
    public void setDateStopsWhenTheDateIsRefused() {
        ecr().enableDevice(true);
        // Date(130, 0, 1) counts years from 1900, so this is 1 January 2030, which the register
        // refuses with -6 naming Date.
        ecr().driver().put_Date(new Date(130, 0, 1));
        assertEquals(-6, ecr().setDate(null));
        assertEquals("Date", ecr().badParamDescription());
        ecr().updateStatus();
        assertTrue(ecr().dateTime().getYear() < 130);
    }

    @Test
    public void newSettingsKeepTheEnabledState() {
        // Replacing 22336 in the default settings sets the product id to 16.
        String settings = ecr().deviceSettings().replace("22336", "16");
        ecr().setDeviceSettings(settings);
        assertFalse(ecr().isDeviceEnabled());
        assertEquals(16, ecr().devicePID());

        ecr().enableDevice(true);
        ecr().setDeviceSettings(settings.replace(">16<", ">17<"));
        assertTrue(ecr().isDeviceEnabled());
        assertEquals(17, ecr().devicePID());
    }
}
