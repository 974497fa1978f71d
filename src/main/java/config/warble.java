/*
 * Runs a Warbler packaging setup: load() calls __file__, which passes a block to a call on the
 * Warbler::Config constant, and the block sets the block argument's directory list, include list
 * and gem list. The string values are installed into numbered slots by the constructor, so the
 * constructor must run before any slot is read. main() builds a Ruby runtime with the command-line
 * arguments and loads this script against its top-level object.
 */
package config;

import org.jruby.Ruby;
import org.jruby.RubyInstanceConfig;
import org.jruby.anno.JRubyMethod;
import org.jruby.ast.executable.AbstractScript;
import org.jruby.ast.executable.RuntimeCache;
import org.jruby.exceptions.JumpException;
import org.jruby.javasupport.util.RuntimeHelpers;
import org.jruby.runtime.Block;
import org.jruby.runtime.DynamicScope;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;
import org.jruby.util.StringSupport;

public class warble extends AbstractScript {
    /**
     * Updates the runtime's current file and line, which Ruby backtraces use.
     */
    private static void setPosition(ThreadContext context, int line) {
        context.setFileAndLine("config/warble.rb", line);
    }
    
    public warble() {
        filename = "config/warble.rb";
        runtimeCache = new RuntimeCache();
        // The descriptor string is used unchanged; the call-site and constant accessors used below
        // depend on it.
        initFromDescriptor("new\uFFFFN\uFFFFdirs=\uFFFFN\uFFFFdirs=\uFFFFV\uFFFFincludes=\uFFFFN\uFFFFincludes=\uFFFFV\uFFFF[]\uFFFFN\uFFFFgems\uFFFFN\uFFFF+\uFFFFN\uFFFFgems=\uFFFFN\uFFFF\0\0\0\0\3\0\0\0\0\1\0\0\10\1");
        setEncoding(0, "ASCII-8BIT");
        // Slots 0 to 3 hold "bin", "config", "lib" and "tmp", slot 4 holds "bin/spider.class", and
        // slots 5 to 7 hold "anemone", "jruby-openssl" and "w3c_validators". The block reads them
        // by these numbers.
        setByteList(0, "bin", getEncoding0());
        setByteList(7, "w3c_validators", getEncoding0());
        setByteList(6, "jruby-openssl", getEncoding0());
        setByteList(4, "bin/spider.class", getEncoding0());
        setByteList(1, "config", getEncoding0());
        setByteList(5, "anemone", getEncoding0());
        setByteList(3, "tmp", getEncoding0());
        setByteList(2, "lib", getEncoding0());
    }
    
    @JRubyMethod(name = "__file__", frame = true, required = 0, optional = 0, rest = false)
    public static IRubyObject __file__(warble script, ThreadContext context, IRubyObject self, IRubyObject[] args, Block block) {
        // Resolves Warbler, fails if it is not a module, reads Config from it, and calls call site
        // 0 on it with a block backed by block_0$RUBY$__file__.
        return script.getCallSite0().callIter(context, self, script.getConstantFrom1(RuntimeHelpers.checkIsModule(script.getConstant0(context, "Warbler")), context, "Config"), RuntimeHelpers.createBlock(context, self, script.getBlockBody0(context, "block_0$RUBY$__file__,1,config,false,2,config/warble.rb,4,false")));
    }
    
    /**
     * Instance entry point; it delegates to the static form.
     */
    public IRubyObject __file__(ThreadContext context, IRubyObject self, IRubyObject[] args, Block block) {
        return __file__(this, context, self, args, block);
    }
    
    public static IRubyObject block_0$RUBY$__file__(warble script, ThreadContext context, IRubyObject self, IRubyObject arg0, Block block) {
        DynamicScope scope = context.getCurrentScope();
        // Clears the block's local slot before the argument is stored there.
        scope.setValueZeroDepthZero(context.nil);
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        scope.setValueZeroDepthZero(arg0);
        // a redo jump restarts the block body
        while (true) {
            try {
                // Assigns the four-element array built from slots 0 to 3 to an attribute of the
                // block argument.
                RuntimeHelpers.doAttrAsgn(scope.getValueZeroDepthZeroOrNil(context.nil), RuntimeHelpers.selectAttrAsgnCallSite(scope.getValueZeroDepthZeroOrNil(context.nil), self, script.getCallSite1(), script.getCallSite2()), RuntimeHelpers.constructRubyArray(context.runtime, script.getString0(context.runtime, StringSupport.CR_7BIT), script.getString1(context.runtime, StringSupport.CR_7BIT), script.getString2(context.runtime, StringSupport.CR_7BIT), script.getString3(context.runtime, StringSupport.CR_7BIT)), context, self);
                // Assigns the result of calling FileList with the slot 4 string.
                RuntimeHelpers.doAttrAsgn(scope.getValueZeroDepthZeroOrNil(context.nil), RuntimeHelpers.selectAttrAsgnCallSite(scope.getValueZeroDepthZeroOrNil(context.nil), self, script.getCallSite3(), script.getCallSite4()), script.getCallSite5().call(context, self, script.getConstant2(context, "FileList"), script.getString4(context.runtime, StringSupport.CR_7BIT)), context, self);
                // Combines an attribute of the block argument with the slot 5 to 7 array and
                // writes it back. The value of that assignment is the block's result.
                IRubyObject result_0 = RuntimeHelpers.opAsgnWithMethod(context, self, scope.getValueZeroDepthZeroOrNil(context.nil), RuntimeHelpers.constructRubyArray(context.runtime, script.getString5(context.runtime, StringSupport.CR_7BIT), script.getString6(context.runtime, StringSupport.CR_7BIT), script.getString7(context.runtime, StringSupport.CR_7BIT)), script.getCallSite6(), script.getCallSite7(), script.getCallSite8());
                // Lets pending thread events be handled before returning.
                context.pollThreadEvents();
                return result_0;
            } catch (JumpException.RedoJump rj) {
            }
        }
    }
    
    public IRubyObject load(ThreadContext context, IRubyObject self, boolean wrap) {
        try {
            // postLoad in the finally block runs even if the body raises, so every preLoad is
            // paired with a postLoad.
            RuntimeHelpers.preLoad(context, ",0,0,-2", wrap);
            IRubyObject result_0 = __file__(this, context, self, IRubyObject.NULL_ARRAY, Block.NULL_BLOCK);
            return result_0;
        } finally {
            RuntimeHelpers.postLoad(context);
        }
    }
    
    public static void main(String[] args) {
        warble script = new warble();
        // Uses the class file's resource location as the script name in backtraces.
        String location = warble.class.getClassLoader().getResource("config/warble.class").toString();
        script.setFilename(location);
        RubyInstanceConfig config = new RubyInstanceConfig();
        config.setArgv(args);
        config.setScriptFileName(location);
        Ruby ruby = Ruby.newInstance(config);
        script.load(ruby.getCurrentContext(), ruby.getTopSelf(), false);
    }
}
