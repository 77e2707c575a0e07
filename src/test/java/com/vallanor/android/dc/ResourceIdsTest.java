/*
 * Cross-checks three sources of resource numbers for every public entry in values/public.xml: the
 * id pinned in the XML, the constant in the matching AppResources nested class, and the field of
 * the generated R class. Both classes are read through reflection by name. Every mismatch is
 * collected first, so a single failure lists them all.
 */
package com.vallanor.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Code reaches resources both through the generated R and through the hand-written
 * AppResources: every resource pinned in values/public.xml must come out of aapt with the
 * number AppResources gives it, or the screens that use AppResources load the wrong resource.
 */
public class ResourceIdsTest {

    /** resource type to the AppResources nested class that holds its numbers */
    private static final Map<String, String> HOLDERS = Map.ofEntries(
            Map.entry("anim", "Animation"), Map.entry("bool", "Bool"),
            Map.entry("color", "Color"), Map.entry("dimen", "Dimen"),
            Map.entry("drawable", "Drawable"), Map.entry("id", "Id"),
            Map.entry("integer", "IntegerRes"), Map.entry("layout", "Layout"),
            Map.entry("menu", "Menu"), Map.entry("plurals", "Plurals"),
            Map.entry("string", "StringRes"), Map.entry("style", "Style"),
            Map.entry("xml", "Xml"));

    @Test
    public void generatedIdsEqualAppResources() throws Exception {
        // The path is relative to the working directory, so tests must run from the module root.
        NodeList pins = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/public.xml"))
                .getElementsByTagName("public");
        assertTrue("public.xml pins nothing", pins.getLength() > 0);

        List<String> wrong = new ArrayList<>();
        for (int i = 0; i < pins.getLength(); i++) {
            Element pin = (Element) pins.item(i);
            String type = pin.getAttribute("type");
            // style fields use '_' where the resource name has '.'
            String field = pin.getAttribute("name").replace('.', '_');
            // A type missing from HOLDERS gives a class name ending in $null, so Class.forName
            // throws and the test errors instead of listing a mismatch.
            int expected = staticInt(AppResources.class.getName() + "$" + HOLDERS.get(type), field);
            // Integer.decode accepts the 0x hex form as well as decimal.
            int pinned = Integer.decode(pin.getAttribute("id"));
            // R's nested classes are named by the resource type itself, for example R$string,
            // while AppResources uses StringRes.
            int generated = staticInt(R.class.getName() + "$" + type, field);
            if (pinned != expected || generated != expected) {
                // Eight hex digits show each full 32-bit id, so the differing part is easy to
                // spot.
                wrong.add(String.format("%s/%s: AppResources 0x%08x, public.xml 0x%08x, R 0x%08x",
                        type, field, expected, pinned, generated));
            }
        }
        assertEquals("resource numbers that differ: " + wrong, 0, wrong.size());
    }

    private static int staticInt(String className, String field) throws Exception {
        // getField finds only public fields, and getInt(null) reads a static int. A missing field
        // throws NoSuchFieldException.
        return Class.forName(className).getField(field).getInt(null);
    }
}
