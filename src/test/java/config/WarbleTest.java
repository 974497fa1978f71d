/*
 * Builds a new JRuby runtime, requires warbler, and calls load on the warble class with the
 * runtime's top-level object. It then checks the dirs, includes and gems of the returned config
 * against exact Ruby array literals.
 */
package config;

import static org.junit.Assert.assertEquals;

import org.jruby.Ruby;
import org.jruby.runtime.builtin.IRubyObject;
import org.junit.Test;

public class WarbleTest {
    @Test
    public void warbleConfiguresDirsIncludesAndGems() {
        Ruby ruby = Ruby.newInstance();
        ruby.getLoadService().require("warbler");
        IRubyObject config = new warble().load(ruby.getCurrentContext(), ruby.getTopSelf(), false);
        assertEquals("[\"bin\", \"config\", \"lib\", \"tmp\"]", list(config, "dirs"));
        assertEquals("[\"bin/spider.class\"]", list(config, "includes"));
        assertEquals("[\"anemone\", \"jruby-openssl\", \"w3c_validators\"]", list(config, "gems"));
    }

    /**
     * Calls the named config method, converts the result with to_a and returns its inspect form,
     * such as ["a", "b"].
     */
    private static String list(IRubyObject config, String name) {
        return config.callMethod(config.getRuntime().getCurrentContext(), name).callMethod(config.getRuntime().getCurrentContext(), "to_a").inspect().toString();
    }
}
