/*
 * Adds an image through the image screen in one browser session and checks that exactly one Image
 * row holds the posted name and file name. It then checks that a query by name lists the file
 * name.
 */
package com.fenvovex.cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** cal/image.jsp (util.ImagePage): an image added with the next image number. */
public class ImageScreenTest {

    private static final String URL = "/cal/image.jsp";

    @Test
    public void addImage() throws Exception {
        CalTestData.control();
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&imageName=Caltest+Blueprint&fileName=bp-17.png");
        // The image number between the two fragments is not predicted, so only the text around it
        // is matched.
        assertTrue(page, page.contains("Image ") && page.contains(" added."));
        assertEquals(1, TestSupport.delegator().findByAnd("Image", UtilMisc.toMap("imageName", "Caltest Blueprint", "fileName", "bp-17.png")).size());
        page = b.post(URL, "action=query&imageName=Caltest+Blueprint");
        assertTrue(page, page.contains("<td>bp-17.png</td>"));
    }
}
