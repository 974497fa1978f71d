/*
 * Runs a command-line web spider on JRuby: it loads its libraries, fills an OpenStruct with
 * default options, lets OptionParser overwrite them from ARGV, then crawls each --url with Anemone
 * and prints or writes each page's URL. __file__ holds the top-level flow. The numbered block_
 * methods are the bodies of the Ruby blocks it passes to option handlers, to the URL loop, to
 * every crawled page and to the analytics and validation checks. They reach the shared options,
 * the parser and the crawl options through captured scopes at fixed slot positions. When an output
 * file is set, writes go through a Mutex in @semaphore, so the crawl's worker threads never
 * interleave one page's lines with another's; main builds a runtime with the process arguments,
 * and load wraps __file__ so the three top-level locals exist before any block reads them.
 */
package bin;

import org.jruby.Ruby;
import org.jruby.RubyBoolean;
import org.jruby.RubyFixnum;
import org.jruby.RubyHash;
import org.jruby.RubyInstanceConfig;
import org.jruby.RubyNumeric;
import org.jruby.RubyString;
import org.jruby.RubySymbol;
import org.jruby.anno.JRubyMethod;
import org.jruby.ast.executable.AbstractScript;
import org.jruby.ast.executable.RuntimeCache;
import org.jruby.exceptions.JumpException.FlowControlException;
import org.jruby.exceptions.JumpException.RedoJump;
import org.jruby.exceptions.RaiseException;
import org.jruby.javasupport.util.RuntimeHelpers;
import org.jruby.runtime.Block;
import org.jruby.runtime.CallSite;
import org.jruby.runtime.DynamicScope;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;
import org.jruby.util.StringSupport;

/**
 * Script class whose instance holds the call-site cache and the string constants; every static
 * block method receives it as script and reaches those shared tables by index.
 */
public class spider extends AbstractScript {
    /**
     * Records bin/spider.rb and the given line as the current file position in the thread context.
     */
    private static void setPosition(ThreadContext context, int line) {
        context.setFileAndLine("bin/spider.rb", line);
    }
    
    /**
     * Sets up the tables that every other method indexes into: call sites from the descriptor and
     * string constants by number. The indices must stay in step with the getCallSite(n) and
     * getString(n) calls below; shifting one entry makes a call invoke a different method or print
     * a different text.
     */
    public spider() {
        // Default script name; main replaces it with the resource URL of this class before
        // loading.
        filename = "bin/spider.rb";
        // Cache that backs the getCallSite, getString, getConstant, getSymbol and getBlockBody
        // lookups used throughout.
        runtimeCache = new RuntimeCache();
        // The descriptor names the method of each call site in index order, so call site 7 invokes
        // output= and call site 174 invokes close. Every setter appears twice in a row, so that
        // selectAttrAsgnCallSite can pick one of the pair for the actual receiver.
        initFromDescriptor("require\uFFFFF\uFFFFrequire\uFFFFF\uFFFFrequire\uFFFFF\uFFFFrequire\uFFFFF\uFFFFrequire\uFFFFF\uFFFFrequire\uFFFFF\uFFFFnew\uFFFFN\uFFFFoutput=\uFFFFN\uFFFFoutput=\uFFFFV\uFFFFthreads=\uFFFFN\uFFFFthreads=\uFFFFV\uFFFFhost=\uFFFFN\uFFFFhost=\uFFFFV\uFFFFurls=\uFFFFN\uFFFFurls=\uFFFFV\uFFFFrobots=\uFFFFN\uFFFFrobots=\uFFFFV\uFFFFskip_query_strings=\uFFFFN\uFFFFskip_query_strings=\uFFFFV\uFFFFcookies=\uFFFFN\uFFFFcookies=\uFFFFV\uFFFFuser_agent=\uFFFFN\uFFFFuser_agent=\uFFFFV\uFFFFverbose=\uFFFFN\uFFFFverbose=\uFFFFV\uFFFFvalidate=\uFFFFN\uFFFFvalidate=\uFFFFV\uFFFFexclude=\uFFFFN\uFFFFexclude=\uFFFFV\uFFFFanalytics=\uFFFFN\uFFFFanalytics=\uFFFFV\uFFFFcookie_merge=\uFFFFN\uFFFFcookie_merge=\uFFFFV\uFFFFnew\uFFFFN\uFFFFon\uFFFFN\uFFFFrobots=\uFFFFN\uFFFFrobots=\uFFFFV\uFFFFon\uFFFFN\uFFFFcookies=\uFFFFN\uFFFFcookies=\uFFFFV\uFFFFon\uFFFFN\uFFFFcookie_merge\uFFFFN\uFFFF[]=\uFFFFN\uFFFF[]=\uFFFFV\uFFFF[]\uFFFFN\uFFFFsplit\uFFFFN\uFFFF[]\uFFFFN\uFFFFsplit\uFFFFN\uFFFFon\uFFFFN\uFFFFverbose=\uFFFFN\uFFFFverbose=\uFFFFV\uFFFFon\uFFFFN\uFFFFskip_query_strings=\uFFFFN\uFFFFskip_query_strings=\uFFFFV\uFFFFon\uFFFFN\uFFFFoutput=\uFFFFN\uFFFFoutput=\uFFFFV\uFFFFon\uFFFFN\uFFFFthreads=\uFFFFN\uFFFFthreads=\uFFFFV\uFFFFInteger\uFFFFF\uFFFFon\uFFFFN\uFFFFhost=\uFFFFN\uFFFFhost=\uFFFFV\uFFFFon\uFFFFN\uFFFF<<\uFFFFN\uFFFFurls\uFFFFN\uFFFFon\uFFFFN\uFFFFuser_agent=\uFFFFN\uFFFFuser_agent=\uFFFFV\uFFFFon\uFFFFN\uFFFF<<\uFFFFN\uFFFFexclude\uFFFFN\uFFFFnew\uFFFFN\uFFFFon\uFFFFN\uFFFFvalidate=\uFFFFN\uFFFFvalidate=\uFFFFV\uFFFFon\uFFFFN\uFFFF<<\uFFFFN\uFFFFanalytics\uFFFFN\uFFFFnew\uFFFFN\uFFFFon\uFFFFN\uFFFFputs\uFFFFF\uFFFFexit\uFFFFF\uFFFFparse!\uFFFFN\uFFFFempty?\uFFFFN\uFFFFurls\uFFFFN\uFFFFputs\uFFFFF\uFFFFputs\uFFFFF\uFFFFexit\uFFFFF\uFFFFempty?\uFFFFN\uFFFFanalytics\uFFFFN\uFFFFputs\uFFFFF\uFFFFvalidate\uFFFFN\uFFFFputs\uFFFFF\uFFFFcookies\uFFFFN\uFFFFrobots\uFFFFN\uFFFFthreads\uFFFFN\uFFFFskip_query_strings\uFFFFN\uFFFFverbose\uFFFFN\uFFFFhost\uFFFFN\uFFFF[]=\uFFFFN\uFFFF[]=\uFFFFV\uFFFFhost\uFFFFN\uFFFFuser_agent\uFFFFN\uFFFF[]=\uFFFFN\uFFFF[]=\uFFFFV\uFFFFuser_agent\uFFFFN\uFFFFempty?\uFFFFN\uFFFFcookie_merge\uFFFFN\uFFFF[]=\uFFFFN\uFFFF[]=\uFFFFV\uFFFFcookie_merge\uFFFFN\uFFFF[]=\uFFFFN\uFFFF[]=\uFFFFV\uFFFFnew\uFFFFN\uFFFFoutput\uFFFFN\uFFFFopen\uFFFFN\uFFFFoutput\uFFFFN\uFFFFeach\uFFFFN\uFFFFurls\uFFFFN\uFFFFcrawl\uFFFFN\uFFFFto_s\uFFFFN\uFFFFon_every_page\uFFFFN\uFFFFskip_links_like\uFFFFN\uFFFFexclude\uFFFFN\uFFFFempty?\uFFFFN\uFFFFanalytics\uFFFFN\uFFFFvalidate\uFFFFN\uFFFFnew\uFFFFN\uFFFFtimeout\uFFFFN\uFFFFvalidate\uFFFFN\uFFFFhtml?\uFFFFN\uFFFFcollect\uFFFFN\uFFFFerrors\uFFFFN\uFFFFvalidate_text\uFFFFN\uFFFFbody\uFFFFN\uFFFFlast\uFFFFN\uFFFFsplit\uFFFFN\uFFFFto_s\uFFFFN\uFFFFmessage\uFFFFN\uFFFFoutput\uFFFFN\uFFFFsynchronize\uFFFFN\uFFFFempty?\uFFFFN\uFFFFanalytics\uFFFFN\uFFFFeach\uFFFFN\uFFFFanalytics\uFFFFN\uFFFFnil?\uFFFFN\uFFFFbody\uFFFFN\uFFFF=~\uFFFFN\uFFFFbody\uFFFFN\uFFFFputs\uFFFFN\uFFFFurl\uFFFFN\uFFFFputs\uFFFFN\uFFFFurl\uFFFFN\uFFFFeach\uFFFFN\uFFFFputs\uFFFFN\uFFFFflush\uFFFFN\uFFFFempty?\uFFFFN\uFFFFanalytics\uFFFFN\uFFFFeach\uFFFFN\uFFFFanalytics\uFFFFN\uFFFFnil?\uFFFFN\uFFFFbody\uFFFFN\uFFFF=~\uFFFFN\uFFFFbody\uFFFFN\uFFFFputs\uFFFFF\uFFFFurl\uFFFFN\uFFFFputs\uFFFFF\uFFFFurl\uFFFFN\uFFFFeach\uFFFFN\uFFFFputs\uFFFFF\uFFFFoutput\uFFFFN\uFFFFclosed?\uFFFFN\uFFFFclose\uFFFFN\uFFFF\0\11\1\0\15\0\0\7\2\30\0\0\66\1");
        // All string constants below are stored as raw bytes under encoding slot 0; each getString
        // call asks for the 7-bit code range, which holds because every text here is plain ASCII.
        setEncoding(0, "ASCII-8BIT");
        // Help text for the --cookie-merge switch registered with index 12; its block never sets
        // options.cookies, but a non-empty cookie_merge later forces accept_cookies to true in the
        // crawl options.
        setByteList(13, "Merge a cookie (beta), implies -c", getEncoding0());
        setByteList(9, "", getEncoding0());
        setByteList(22, "--output filename", getEncoding0());
        setByteList(40, "", getEncoding0());
        setByteList(24, "", getEncoding0());
        setByteList(16, "--[no-]verbose", getEncoding0());
        // Prefix for the single error line produced when validation raises or runs past its
        // ten-second limit; the exception message is appended to it.
        setByteList(52, "Unable to validate page: ", getEncoding0());
        setByteList(4, "ostruct", getEncoding0());
        // Printed before crawling starts whenever at least one analytics pattern was given.
        setByteList(47, "WARN: Specifying analytics patterns causes *only* pages without them to be reported!", getEncoding0());
        setByteList(3, "optparse", getEncoding0());
        setByteList(42, "Require pattern on every page (beta)", getEncoding0());
        setByteList(30, "", getEncoding0());
        setByteList(34, "--user-agent useragent", getEncoding0());
        setByteList(44, "--help", getEncoding0());
        // Separator used to keep only the text after the last semicolon of each validator error.
        setByteList(51, ";", getEncoding0());
        setByteList(29, "Host Header", getEncoding0());
        // Printed together with the help summary when no --url was supplied; the script then exits
        // with status 1.
        setByteList(46, "CRITICAL: You didn't specify a URL to spider!", getEncoding0());
        setByteList(12, "--cookie-merge cookie", getEncoding0());
        setByteList(2, "anemone", getEncoding0());
        // Description for --threads; the value becomes Anemone's threads option for each start
        // URL's crawl.
        setByteList(26, "Thread pool size per Site Base URL", getEncoding0());
        setByteList(7, "--[no-]robots", getEncoding0());
        // Switch for a required body pattern; each value is compiled with Regexp.new, so regex
        // metacharacters in the argument keep their meaning.
        setByteList(41, "--analytics-search pattern", getEncoding0());
        setByteList(11, "Accept Cookies", getEncoding0());
        // Indices 0 to 5 are the library names that __file__ requires, in index order, before
        // anything else runs.
        setByteList(0, "rubygems", getEncoding0());
        setByteList(10, "--[no-]cookies", getEncoding0());
        // Header name used as the only key of the http_request_headers hash when --host is given.
        setByteList(49, "Host", getEncoding0());
        // Printed after the analytics warning, and only when --validate was also given.
        setByteList(48, "WARN: Specifying analytics patterns causes W3C validation to be ignored!", getEncoding0());
        setByteList(32, "Site Base URL", getEncoding0());
        setByteList(37, "Exclude Pattern for URLs", getEncoding0());
        setByteList(43, "", getEncoding0());
        setByteList(33, "", getEncoding0());
        setByteList(5, "w3c_validators", getEncoding0());
        setByteList(17, "Verbose Output", getEncoding0());
        setByteList(28, "--host hostheader", getEncoding0());
        // Switch text for the thread count; its block passes the value through Kernel#Integer, so
        // a non-numeric count raises while ARGV is parsed.
        setByteList(25, "--threads count", getEncoding0());
        // Switch text for a start URL; the block appends, so the switch can be repeated to crawl
        // several sites one after another.
        setByteList(31, "--url rooturl", getEncoding0());
        setByteList(21, "", getEncoding0());
        setByteList(35, "User Agent", getEncoding0());
        // Switch text whose block stores the inverse: --query-strings sets skip_query_strings to
        // false, --no-query-strings sets it to true.
        setByteList(20, "Include Query Strings", getEncoding0());
        setByteList(15, "", getEncoding0());
        // Mode string for File.open, so an existing output file is truncated rather than appended
        // to.
        setByteList(50, "w", getEncoding0());
        setByteList(27, "", getEncoding0());
        setByteList(38, "--[no-]validate", getEncoding0());
        setByteList(19, "--[no-]query-strings", getEncoding0());
        setByteList(1, "thread", getEncoding0());
        // Description for --[no-]robots; the flag becomes Anemone's obey_robots_txt option and is
        // true by default.
        setByteList(8, "Obey robots.txt", getEncoding0());
        // Description for --[no-]validate; validation applies only to pages whose html? is true,
        // and it is skipped whenever analytics patterns exist.
        setByteList(39, "Validate Document against DTD (beta)", getEncoding0());
        // Prefix for each validation error line, written to stdout or to the output file depending
        // on the branch that reports the page.
        setByteList(53, "  [Validation Error]: ", getEncoding0());
        // Switch text for an exclusion regex; each value is compiled with Regexp.new and handed to
        // Anemone's skip_links_like.
        setByteList(36, "--exclude pattern", getEncoding0());
        setByteList(23, "Output filename", getEncoding0());
        setByteList(18, "", getEncoding0());
        setByteList(14, "=", getEncoding0());
        setByteList(6, "", getEncoding0());
        setByteList(45, "Display this screen", getEncoding0());
    }

    /**
     * Top-level body: requires the libraries, builds options with defaults, registers the
     * switches, parses ARGV, checks for URLs, builds the Anemone option hash, opens the output
     * file and crawls each URL. It returns the result of closing the file, or nil when no file was
     * opened or it was already closed; local slot 0 holds options, slot 1 the OptionParser and
     * slot 2 the crawl options hash.
     */
    @JRubyMethod(name = "__file__", frame = true, required = 0, optional = 0, rest = false)
    public static IRubyObject __file__(spider script, ThreadContext context, IRubyObject self, IRubyObject[] args, Block block) {
        // Scope created by preLoad in load; the blocks below reach its slots through chains of
        // getNextCapturedScope calls.
        DynamicScope locals = context.getCurrentScope();
        // Requires rubygems, thread, anemone, optparse, ostruct and w3c_validators in that order,
        // each as a call on the top-level self so Kernel#require is used.
        script.getCallSite0().call(context, self, self, script.getString0(context.runtime, StringSupport.CR_7BIT));
        script.getCallSite1().call(context, self, self, script.getString1(context.runtime, StringSupport.CR_7BIT));
        script.getCallSite2().call(context, self, self, script.getString2(context.runtime, StringSupport.CR_7BIT));
        script.getCallSite3().call(context, self, self, script.getString3(context.runtime, StringSupport.CR_7BIT));
        script.getCallSite4().call(context, self, self, script.getString4(context.runtime, StringSupport.CR_7BIT));
        script.getCallSite5().call(context, self, self, script.getString5(context.runtime, StringSupport.CR_7BIT));
        // options = OpenStruct.new; every later default and every switch block writes to this
        // object through setter call sites.
        locals.setValueZeroDepthZero(script.getCallSite6().call(context, self, script.getConstant0(context, "OpenStruct")));
        
        IRubyObject options = locals.getValueZeroDepthZeroOrNil(context.nil);
        // Default output is nil, so results go to stdout unless --output is given.
        RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite7(), script.getCallSite8()), context.nil, context, self);
        options = locals.getValueZeroDepthZeroOrNil(context.nil);
        // Default pool of four threads per start URL unless --threads overrides it.
        RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite9(), script.getCallSite(10)), RubyFixnum.four(context.runtime), context, self);
        options = locals.getValueZeroDepthZeroOrNil(context.nil);
        // No Host header override by default.
        RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(11), script.getCallSite(12)), context.nil, context, self);
        options = locals.getValueZeroDepthZeroOrNil(context.nil);
        // Start URLs begin empty; at least one --url is required, or the script exits right after
        // parsing.
        RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(13), script.getCallSite(14)), context.runtime.newArray(), context, self);
        options = locals.getValueZeroDepthZeroOrNil(context.nil);
        // robots defaults to true, so robots.txt is obeyed unless --no-robots is passed.
        CallSite site = RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(15), script.getCallSite(16));
        RubyBoolean rb = context.runtime.getTrue();
        // Lets pending thread events, such as a raise or kill sent from another Ruby thread, be
        // handled before the assignment runs.
        context.pollThreadEvents();
        RuntimeHelpers.doAttrAsgn(options, site, rb, context, self);
        options = locals.getValueZeroDepthZeroOrNil(context.nil);
        // skip_query_strings defaults to true and is passed unchanged as Anemone's
        // skip_query_strings until --query-strings flips it.
        CallSite site1 = RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(17), script.getCallSite(18));
        RubyBoolean rb1 = context.runtime.getTrue();
        context.pollThreadEvents();
        RuntimeHelpers.doAttrAsgn(options, site1, rb1, context, self);
        options = locals.getValueZeroDepthZeroOrNil(context.nil);
        // cookies defaults to false and becomes the accept_cookies crawl option.
        CallSite site2 = RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(19), script.getCallSite(20));
        RubyBoolean rb2 = context.runtime.getFalse();
        context.pollThreadEvents();
        RuntimeHelpers.doAttrAsgn(options, site2, rb2, context, self);
        options = locals.getValueZeroDepthZeroOrNil(context.nil);
        // No custom user agent by default; only a truthy value is copied into the crawl options.
        RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(21), script.getCallSite(22)), context.nil, context, self);
        options = locals.getValueZeroDepthZeroOrNil(context.nil);
        // verbose defaults to false and is passed straight through as Anemone's verbose option.
        CallSite site3 = RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(23), script.getCallSite(24));
        RubyBoolean rb3 = context.runtime.getFalse();
        context.pollThreadEvents();
        RuntimeHelpers.doAttrAsgn(options, site3, rb3, context, self);
        options = locals.getValueZeroDepthZeroOrNil(context.nil);
        // validate defaults to false, so no MarkupValidator is created per page.
        CallSite site4 = RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(25), script.getCallSite(26));
        RubyBoolean rb4 = context.runtime.getFalse();
        context.pollThreadEvents();
        RuntimeHelpers.doAttrAsgn(options, site4, rb4, context, self);
        options = locals.getValueZeroDepthZeroOrNil(context.nil);
        // Exclude patterns collect compiled regexes from repeated --exclude switches.
        RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(27), script.getCallSite(28)), context.runtime.newArray(), context, self);
        options = locals.getValueZeroDepthZeroOrNil(context.nil);
        // Analytics patterns; when non-empty they switch reporting to pages that lack a pattern
        // and turn validation off.
        RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(29), script.getCallSite(30)), context.runtime.newArray(), context, self);
        options = locals.getValueZeroDepthZeroOrNil(context.nil);
        // cookie_merge maps cookie name to value and is filled by --cookie-merge.
        RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(31), script.getCallSite(32)), RubyHash.newHash(context.runtime), context, self);
        // opts = OptionParser.new, held in slot 1 so that the help block and the missing-URL
        // branch can print its summary.
        locals.setValueOneDepthZero(script.getCallSite(33).call(context, self, script.getConstant1(context, "OptionParser")));
        // Each on call passes the switch strings and a block whose body is the block_N method
        // named in its descriptor; switches are registered in this order, which is also the order
        // of the lines in the help output.
        script.getCallSite(34).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString6(context.runtime, StringSupport.CR_7BIT), script.getString7(context.runtime, StringSupport.CR_7BIT), script.getString8(context.runtime, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody0(context, "block_0$RUBY$__file__,1,r,false,2,bin/spider.rb,27,true")));
        script.getCallSite(37).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString9(context.runtime, StringSupport.CR_7BIT), script.getString(context.runtime, 10, StringSupport.CR_7BIT), script.getString(context.runtime, 11, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody1(context, "block_1$RUBY$__file__,1,c,false,2,bin/spider.rb,28,true")));
        script.getCallSite(40).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString(context.runtime, 12, StringSupport.CR_7BIT), script.getString(context.runtime, 13, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody2(context, "block_2$RUBY$__file__,1,cookie,false,2,bin/spider.rb,29,false")));
        script.getCallSite(48).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString(context.runtime, 15, StringSupport.CR_7BIT), script.getString(context.runtime, 16, StringSupport.CR_7BIT), script.getString(context.runtime, 17, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody3(context, "block_3$RUBY$__file__,1,v,false,2,bin/spider.rb,30,true")));
        script.getCallSite(51).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString(context.runtime, 18, StringSupport.CR_7BIT), script.getString(context.runtime, 19, StringSupport.CR_7BIT), script.getString(context.runtime, 20, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody4(context, "block_4$RUBY$__file__,1,q,false,2,bin/spider.rb,31,true")));
        script.getCallSite(54).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString(context.runtime, 21, StringSupport.CR_7BIT), script.getString(context.runtime, 22, StringSupport.CR_7BIT), script.getString(context.runtime, 23, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody5(context, "block_5$RUBY$__file__,1,o,false,2,bin/spider.rb,32,true")));
        script.getCallSite(57).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString(context.runtime, 24, StringSupport.CR_7BIT), script.getString(context.runtime, 25, StringSupport.CR_7BIT), script.getString(context.runtime, 26, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody6(context, "block_6$RUBY$__file__,1,t,false,2,bin/spider.rb,33,true")));
        script.getCallSite(61).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString(context.runtime, 27, StringSupport.CR_7BIT), script.getString(context.runtime, 28, StringSupport.CR_7BIT), script.getString(context.runtime, 29, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody7(context, "block_7$RUBY$__file__,1,h,false,2,bin/spider.rb,34,true")));
        script.getCallSite(64).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString(context.runtime, 30, StringSupport.CR_7BIT), script.getString(context.runtime, 31, StringSupport.CR_7BIT), script.getString(context.runtime, 32, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody8(context, "block_8$RUBY$__file__,1,u,false,2,bin/spider.rb,35,true")));
        script.getCallSite(67).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString(context.runtime, 33, StringSupport.CR_7BIT), script.getString(context.runtime, 34, StringSupport.CR_7BIT), script.getString(context.runtime, 35, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody9(context, "block_9$RUBY$__file__,1,u,false,2,bin/spider.rb,37,true")));
        script.getCallSite(70).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString(context.runtime, 36, StringSupport.CR_7BIT), script.getString(context.runtime, 37, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 10, "block_10$RUBY$__file__,1,p,false,2,bin/spider.rb,38,true")));
        script.getCallSite(74).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString(context.runtime, 38, StringSupport.CR_7BIT), script.getString(context.runtime, 39, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 11, "block_11$RUBY$__file__,1,v,false,2,bin/spider.rb,39,true")));
        script.getCallSite(77).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString(context.runtime, 40, StringSupport.CR_7BIT), script.getString(context.runtime, 41, StringSupport.CR_7BIT), script.getString(context.runtime, 42, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 12, "block_12$RUBY$__file__,1,a,false,2,bin/spider.rb,40,true")));
        // Help switch: its block prints the parser and exits, so parsing stops there and no crawl
        // happens.
        script.getCallSite(81).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getString(context.runtime, 43, StringSupport.CR_7BIT), script.getString(context.runtime, 44, StringSupport.CR_7BIT), script.getString(context.runtime, 45, StringSupport.CR_7BIT), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 13, "block_13$RUBY$__file__,-1,,false,0,bin/spider.rb,41,true")));
        // parse! consumes recognised switches from ARGV and runs their blocks in argument order;
        // an unknown switch raises, and the exception propagates out of load.
        script.getCallSite(84).call(context, self, locals.getValueOneDepthZeroOrNil(context.nil), script.getConstant4(context, "ARGV"));
        // No start URL: print the error and the help text, then exit(1); main turns the resulting
        // SystemExit into the process status.
        if (script.getCallSite(85).call(context, self, script.getCallSite(86).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil))).isTrue()) {
            script.getCallSite(87).call(context, self, self, script.getString(context.runtime, 46, StringSupport.CR_7BIT));
            script.getCallSite(88).call(context, self, self, locals.getValueOneDepthZeroOrNil(context.nil));
            script.getCallSite(89).call(context, self, self, RubyFixnum.one(context.runtime));
        }
        // Analytics patterns were given, so the script warns that reporting is inverted; a second
        // warning follows if --validate was set, since per-page validation only runs when
        // analytics is empty.
        if (RuntimeHelpers.negate(script.getCallSite(90).call(context, self, script.getCallSite(91).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil))), context.runtime).isTrue()) {
            script.getCallSite(92).call(context, self, self, script.getString(context.runtime, 47, StringSupport.CR_7BIT));
            if (script.getCallSite(93).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)).isTrue()) {
                script.getCallSite(94).call(context, self, self, script.getString(context.runtime, 48, StringSupport.CR_7BIT));
            }
        }
        // crawl_options sets discard_page_bodies to true and copies cookies, robots, threads,
        // skip_query_strings and verbose from options; this one hash is shared by the crawl of
        // every start URL.
        Ruby runtime = context.runtime;
        RubySymbol symbol0 = script.getSymbol0(context.runtime, "discard_page_bodies");
        RubyBoolean rb5 = context.runtime.getTrue();
        context.pollThreadEvents();
        RubyHash hash = RuntimeHelpers.constructHash(runtime, symbol0, rb5, script.getSymbol1(context.runtime, "accept_cookies"), script.getCallSite(95).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)), script.getSymbol2(context.runtime, "obey_robots_txt"), script.getCallSite(96).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)));
        hash.fastASetCheckString(context.runtime, script.getSymbol3(context.runtime, "threads"), script.getCallSite(97).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)));
        hash.fastASetCheckString(context.runtime, script.getSymbol4(context.runtime, "skip_query_strings"), script.getCallSite(98).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)));
        hash.fastASetCheckString(context.runtime, script.getSymbol5(context.runtime, "verbose"), script.getCallSite(99).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)));
        // Stored in slot 2, where block_14 reads it for each Anemone.crawl call.
        locals.setValueTwoDepthZero(hash);
        // With --host, crawl_options[:http_request_headers] becomes a one-entry hash from "Host"
        // to the given value.
        if (script.getCallSite(100).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)).isTrue()) {
            IRubyObject crawl_options = locals.getValueTwoDepthZeroOrNil(context.nil);
            RuntimeHelpers.doAttrAsgn(crawl_options, RuntimeHelpers.selectAttrAsgnCallSite(crawl_options, self, script.getCallSite(101), script.getCallSite(102)), script.getSymbol6(context.runtime, "http_request_headers"), RuntimeHelpers.constructHash(context.runtime, script.getString(context.runtime, 49, StringSupport.CR_7BIT), script.getCallSite(103).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil))), context, self);
        }
        // user_agent is copied only when set; without it the key is absent from crawl_options.
        if (script.getCallSite(104).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)).isTrue()) {
            IRubyObject crawl_options = locals.getValueTwoDepthZeroOrNil(context.nil);
            RuntimeHelpers.doAttrAsgn(crawl_options, RuntimeHelpers.selectAttrAsgnCallSite(crawl_options, self, script.getCallSite(105), script.getCallSite(106)), script.getSymbol7(context.runtime, "user_agent"), script.getCallSite(107).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)), context, self);
        }
        // Any merged cookie supplies the :cookies hash and forces :accept_cookies to true,
        // overriding a false cookies option.
        if (RuntimeHelpers.negate(script.getCallSite(108).call(context, self, script.getCallSite(109).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil))), context.runtime).isTrue()) {
            IRubyObject crawl_options = locals.getValueTwoDepthZeroOrNil(context.nil);
            RuntimeHelpers.doAttrAsgn(crawl_options, RuntimeHelpers.selectAttrAsgnCallSite(crawl_options, self, script.getCallSite(110), script.getCallSite(111)), script.getSymbol8(context.runtime, "cookies"), script.getCallSite(112).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)), context, self);
            crawl_options = locals.getValueTwoDepthZeroOrNil(context.nil);
            CallSite site5 = RuntimeHelpers.selectAttrAsgnCallSite(crawl_options, self, script.getCallSite(113), script.getCallSite(114));
            RubySymbol symbol1 = script.getSymbol1(context.runtime, "accept_cookies");
            RubyBoolean rb6 = context.runtime.getTrue();
            context.pollThreadEvents();
            RuntimeHelpers.doAttrAsgn(crawl_options, site5, symbol1, rb6, context, self);
        }
        // @semaphore = Mutex.new on the top-level self; block_19 holds it while writing a page to
        // the output file.
        script.setVariable0(context.runtime, "@semaphore", self, script.getCallSite(115).call(context, self, script.getConstant5(context, "Mutex")));
        // @file is opened only with --output; every later use of @file is guarded by a test of
        // options.output.
        if (script.getCallSite(116).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)).isTrue()) {
            script.setVariable1(context.runtime, "@file", self, script.getCallSite(117).call(context, self, script.getConstant6(context, "File"), script.getCallSite(118).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)), script.getString(context.runtime, 50, StringSupport.CR_7BIT)));
        }
        // options.urls.each runs block_14 once per start URL, one crawl after another, and each
        // crawl reuses crawl_options.
        script.getCallSite(119).callIter(context, self, script.getCallSite(120).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 23, "block_14$RUBY$__file__,1,crawable_url,false,2,bin/spider.rb,83,false")));
        // After all crawls, @file is closed only if output was set and the file isn't already
        // closed; otherwise the result is nil.
        IRubyObject result = script.getCallSite(172).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil));
        if (result.isTrue()) {
            result = RuntimeHelpers.negate(script.getCallSite(173).call(context, self, script.getVariable5(context.runtime, "@file", self)), context.runtime);
        }
        return result.isTrue() ? script.getCallSite(174).call(context, self, script.getVariable6(context.runtime, "@file", self)) : context.nil;
    }

    /**
     * Instance entry point that delegates to the static body, passing this instance as the script
     * tables.
     */
    public IRubyObject __file__(ThreadContext context, IRubyObject self, IRubyObject[] args, Block block) {
        return __file__(this, context, self, args, block);
    }

    /**
     * --[no-]robots handler: options.robots = r, where r is true or false depending on the switch
     * form.
     */
    public static IRubyObject block_0$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject r = arg;
        // The enclosing scope is the one from __file__, where slot 0 is options.
        IRubyObject options = currentScope.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil);
        return RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(35), script.getCallSite(36)), r, context, self);
    }

    /**
     * --[no-]cookies handler: options.cookies = c.
     */
    public static IRubyObject block_1$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject c = arg;
        IRubyObject options = currentScope.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil);
        return RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(38), script.getCallSite(39)), c, context, self);
    }

    /**
     * --cookie-merge handler: splits the argument on "=" and stores options.cookie_merge[name] =
     * value. For "sid=42" the key is "sid" and the value "42"; for "a=b=c" only "b" is kept; with
     * no "=" the value is nil.
     */
    public static IRubyObject block_2$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope locals = context.getCurrentScope();
        locals.setValueZeroDepthZero(context.nil);
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        locals.setValueZeroDepthZero(arg);
        // Looping on RedoJump lets a redo restart the block body with the same argument.
        while (true) {
                try {
                    // Looks up the cookie_merge hash once; the split is then done twice, once for
                    // the key and once for the value.
                    IRubyObject target = script.getCallSite(41).call(context, self, locals.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil));
                    
                    return RuntimeHelpers.doAttrAsgn(target, RuntimeHelpers.selectAttrAsgnCallSite(target, self, script.getCallSite(42), script.getCallSite(43)), script.getCallSite(44).call(context, self, script.getCallSite(45).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil), script.getString(context.runtime, 14, StringSupport.CR_7BIT)), RubyFixnum.zero(context.runtime)), script.getCallSite(46).call(context, self, script.getCallSite(47).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil), script.getString(context.runtime, 14, StringSupport.CR_7BIT)), RubyFixnum.one(context.runtime)), context, self);
                } catch (RedoJump rj) {
                }
        }
    }

    /**
     * --[no-]verbose handler: options.verbose = v.
     */
    public static IRubyObject block_3$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject v = arg;
        IRubyObject options = currentScope.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil);
        return RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(49), script.getCallSite(50)), v, context, self);
    }

    /**
     * --[no-]query-strings handler: stores the negation of q, because the option records whether
     * query strings are skipped.
     */
    public static IRubyObject block_4$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject q = arg;
        IRubyObject options = currentScope.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil);
        CallSite site = RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(52), script.getCallSite(53));
        RubyBoolean rb;
        // q is true from --query-strings and yields false, so URLs with query strings are kept;
        // --no-query-strings yields true.
        if (q.isTrue()) {
            rb = context.runtime.getFalse();
            context.pollThreadEvents();
        } else {
            rb = context.runtime.getTrue();
            context.pollThreadEvents();
        }
        return RuntimeHelpers.doAttrAsgn(options, site, rb, context, self);
    }

    /**
     * --output handler: options.output = o, used later both as the File.open path and as the test
     * for writing to a file.
     */
    public static IRubyObject block_5$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject o = arg;
        IRubyObject options = currentScope.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil);
        return RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(55), script.getCallSite(56)), o, context, self);
    }

    /**
     * --threads handler: options.threads = Integer(t); "8" becomes 8, while a value such as
     * "eight" raises ArgumentError out of parse!.
     */
    public static IRubyObject block_6$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject t = arg;
        IRubyObject options = currentScope.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil);
        return RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(58), script.getCallSite(59)), script.getCallSite(60).call(context, self, self, t), context, self);
    }

    /**
     * --host handler: options.host = h.
     */
    public static IRubyObject block_7$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject h = arg;
        IRubyObject options = currentScope.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil);
        return RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(62), script.getCallSite(63)), h, context, self);
    }

    /**
     * --url handler: options.urls << u, so repeated switches accumulate in argument order.
     */
    public static IRubyObject block_8$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject u = arg;
        return script.getCallSite(65).call(context, self, script.getCallSite(66).call(context, self, currentScope.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil)), u);
    }

    /**
     * --user-agent handler: options.user_agent = u.
     */
    public static IRubyObject block_9$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject u = arg;
        IRubyObject options = currentScope.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil);
        return RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(68), script.getCallSite(69)), u, context, self);
    }

    /**
     * --exclude handler: options.exclude << Regexp.new(p); an invalid pattern raises RegexpError
     * during parsing.
     */
    public static IRubyObject block_10$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject p = arg;
        return script.getCallSite(71).call(context, self, script.getCallSite(72).call(context, self, currentScope.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil)), script.getCallSite(73).call(context, self, script.getConstant2(context, "Regexp"), p));
    }

    /**
     * --[no-]validate handler: options.validate = v.
     */
    public static IRubyObject block_11$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject v = arg;
        IRubyObject options = currentScope.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil);
        return RuntimeHelpers.doAttrAsgn(options, RuntimeHelpers.selectAttrAsgnCallSite(options, self, script.getCallSite(75), script.getCallSite(76)), v, context, self);
    }

    /**
     * --analytics-search handler: options.analytics << Regexp.new(a); each pattern is later tested
     * against the body of every page.
     */
    public static IRubyObject block_12$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject a = arg;
        return script.getCallSite(78).call(context, self, script.getCallSite(79).call(context, self, currentScope.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil)), script.getCallSite(80).call(context, self, script.getConstant3(context, "Regexp"), a));
    }

    /**
     * --help handler: prints opts from slot 1 of the scope of __file__, whose string form is the
     * help summary, then calls exit, which raises SystemExit with status 0.
     */
    public static IRubyObject block_13$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        
        script.getCallSite(82).call(context, self, self, currentScope.getNextCapturedScope().getValueOneDepthZeroOrNil(context.nil));
        return script.getCallSite(83).call(context, self, self);
    }

    /**
     * Per-URL block: Anemone.crawl(url.to_s, crawl_options), with block_15 receiving the crawler;
     * slot 2 of the scope of __file__ supplies the shared crawl options.
     */
    public static IRubyObject block_14$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope locals = context.getCurrentScope();
        locals.setValueZeroDepthZero(context.nil);
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        locals.setValueZeroDepthZero(arg);
        return script.getCallSite(121).callIter(context, self, script.getConstant7(context, "Anemone"), script.getCallSite(122).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)), locals.getNextCapturedScope().getValueTwoDepthZeroOrNil(context.nil), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 22, "block_15$RUBY$__file__,1,anemone,false,2,bin/spider.rb,84,false")));
    }

    /**
     * Crawler setup: calls skip_links_like(options.exclude) on the crawler and registers block_16
     * through on_every_page on whatever skip_links_like returns. Two captured scopes up is the
     * scope of __file__, where slot 0 is options.
     */
    public static IRubyObject block_15$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope locals = context.getCurrentScope();
        locals.setValueZeroDepthZero(context.nil);
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        locals.setValueZeroDepthZero(arg);
        return script.getCallSite(123).callIter(context, self, script.getCallSite(124).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil), script.getCallSite(125).call(context, self, locals.getNextCapturedScope().getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil))), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 21, "block_16$RUBY$__file__,1,page;parse_errors;validator;e;page_missing_pattern,false,2,bin/spider.rb,85,false")));
    }

    public static IRubyObject block_16$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope locals = context.getCurrentScope();
        IRubyObject[] values = locals.getValues();
        // All five locals are set to nil before the page is stored in slot 0, so the later
        // truthiness tests on parse_errors and page_missing_pattern start from nil.
        locals.setValueThreeDepthZero(locals.setValueTwoDepthZero(locals.setValueOneDepthZero(locals.setValueZeroDepthZero(context.nil))));
        RuntimeHelpers.fillNil(values, context.runtime);
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        locals.setValueZeroDepthZero(arg);
        while (true) {
                try {
                    // parse_errors is reset before validation, so a page that isn't validated
                    // reports no error lines.
                    locals.setValueOneDepthZero(context.nil);
                    // The double negation reduces to analytics.empty?, so the rescue-wrapped
                    // validation runs only when no analytics pattern was given.
                    if (!RuntimeHelpers.negate(script.getCallSite(126).call(context, self, script.getCallSite(127).call(context, self, locals.getNextCapturedScope().getNextCapturedScope().getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil))), context.runtime).isTrue()) {
                        chained_0_rescue_1(script, context, self, arg, block);
                    }
                    
                    IRubyObject result;
                    // With options.output set, all writes for this page happen inside
                    // @semaphore.synchronize, which keeps a page's URL and its error lines
                    // together in the file.
                    if (script.getCallSite(141).call(context, self, locals.getNextCapturedScope().getNextCapturedScope().getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil)).isTrue()) {
                        result = script.getCallSite(142).callIter(context, self, script.getVariable0(context.runtime, "@semaphore", self), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 18, "block_19$RUBY$__file__,-1,page_missing_pattern,false,0,bin/spider.rb,96,false")));
                    } else {
                        // Stdout branch: with analytics patterns the URL is printed only if
                        // block_22 found a pattern missing; without them every page URL is
                        // printed.
                        if (RuntimeHelpers.negate(script.getCallSite(158).call(context, self, script.getCallSite(159).call(context, self, locals.getNextCapturedScope().getNextCapturedScope().getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil))), context.runtime).isTrue()) {
                            RubyBoolean rb = context.runtime.getFalse();
                            context.pollThreadEvents();
                            // values[4] is page_missing_pattern; block_22 writes the same slot,
                            // and the test below reads it after every pattern has been checked.
                            // Example: patterns /a/ and /b/ on a body containing only "a" leave it
                            // true, so the URL is printed.
                            values[4] = rb;
                            
                            script.getCallSite(160).callIter(context, self, script.getCallSite(161).call(context, self, locals.getNextCapturedScope().getNextCapturedScope().getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil)), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 19, "block_22$RUBY$__file__,1,pattern,false,2,bin/spider.rb,114,false")));
                            if (values[4].isTrue()) {
                                script.getCallSite(166).call(context, self, self, script.getCallSite(167).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)));
                            }
                        } else {
                            script.getCallSite(168).call(context, self, self, script.getCallSite(169).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)));
                        }
                        // Error lines are printed only when validation produced an array; a nil
                        // parse_errors makes the result nil.
                        result = locals.getValueOneDepthZeroOrNil(context.nil).isTrue() ? script.getCallSite(170).callIter(context, self, locals.getValueOneDepthZeroOrNil(context.nil), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 20, "block_23$RUBY$__file__,1,parse_error,false,2,bin/spider.rb,121,true"))) : context.nil;
                    }
                    return result;
                } catch (RedoJump rj) {
                }
        }
    }

    /**
     * Rescue wrapper for per-page validation: creates a MarkupValidator in slot 2 when --validate
     * is set and runs block_17 under Timeout.timeout(10, Exception). On any Exception it fills
     * parse_errors through chained_1_rescue_line_92. The caller's $! is saved first and restored
     * on both normal and flow-control exits.
     */
    public static IRubyObject chained_0_rescue_1(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        currentScope.getValues();
        IRubyObject errorInfo = context.getErrorInfo();
        IRubyObject result;
        try {
            try {
                // Three scopes up from the page block's scope is the scope of __file__; a new
                // validator is built for every page when options.validate is true.
                if (script.getCallSite(128).call(context, self, currentScope.getNextCapturedScope().getNextCapturedScope().getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil)).isTrue()) {
                    currentScope.setValueTwoDepthZero(script.getCallSite(129).call(context, self, script.getConstantFrom9(RuntimeHelpers.checkIsModule(script.getConstant8(context, "W3CValidators")), context, "MarkupValidator")));
                }
                
                // Timeout.timeout(10, Exception) interrupts the block after ten seconds by raising
                // Exception, which the handler below catches like any validator failure.
                result = script.getCallSite(130).callIter(context, self, script.getConstant(context, "Timeout", 10), script.getFixnum0(context.runtime, 10), script.getConstant(context, "Exception", 11), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 15, "block_17$RUBY$__file__,-1,,false,0,bin/spider.rb,89,false")));
            } catch (FlowControlException fce) {
                throw fce;
            } catch (Throwable t) {
                // Only throwables that match Ruby's Exception are handled; anything else is
                // rethrown unchanged.
                if (RuntimeHelpers.isJavaExceptionHandled(t, script.getConstant(context, "Exception", 12), context).isTrue()) {
                    RuntimeHelpers.storeExceptionInErrorInfo(t, context);
                    result = chained_1_rescue_line_92(script, context, self, arg, block);
                    // $! is cleared once the handler has produced its result.
                    RuntimeHelpers.clearErrorInfo(context);
                } else {
                    throw t;
                }
            }
        } catch (FlowControlException fce) {
            context.setErrorInfo(errorInfo);
            throw fce;
        }
        context.setErrorInfo(errorInfo);
        return result;
    }

    /**
     * Timed validation body: when options.validate and page.html? are both true, parse_errors =
     * validator.validate_text(page.body).errors.collect with block_18; otherwise it returns nil
     * and leaves parse_errors nil. The page's scope is one level up, and options is four levels
     * up.
     */
    public static IRubyObject block_17$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope locals = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject validate = script.getCallSite(131).call(context, self, locals.getNextCapturedScope().getNextCapturedScope().getNextCapturedScope().getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil));
        
        if (validate.isTrue()) {
            validate = script.getCallSite(132).call(context, self, locals.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil));
        }
        
        return validate.isTrue() ? locals.getNextCapturedScope().setValueOneDepthZero(script.getCallSite(133).callIter(context, self, script.getCallSite(134).call(context, self, script.getCallSite(135).call(context, self, locals.getNextCapturedScope().getValueTwoDepthZeroOrNil(context.nil), script.getCallSite(136).call(context, self, locals.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil)))), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 14, "block_18$RUBY$__file__,1,e,false,2,bin/spider.rb,90,false")))) : context.nil;
    }

    /**
     * Maps one validator error to the text after the last ";" of e.to_s: "x;y;z" gives "z", and
     * text with no ";" is kept whole.
     */
    public static IRubyObject block_18$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope locals = context.getCurrentScope();
        locals.setValueZeroDepthZero(context.nil);
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        locals.setValueZeroDepthZero(arg);
        while (true) {
                try {
                    return script.getCallSite(137).call(context, self, script.getCallSite(138).call(context, self, script.getCallSite(139).call(context, self, locals.getValueZeroDepthZeroOrNil(context.nil)), script.getString(context.runtime, 51, StringSupport.CR_7BIT)));
                } catch (RedoJump rj) {
                }
        }
    }

    /**
     * Rescue handler: e = $! goes into slot 3, and parse_errors becomes a one-element array
     * holding "Unable to validate page: " plus e.message, so a timeout is reported through the
     * same path as a validator error.
     */
    public static IRubyObject chained_1_rescue_line_92(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        currentScope.getValues();
        
        currentScope.setValueThreeDepthZero(RuntimeHelpers.getGlobalVariable(context.runtime, "$!"));
        return currentScope.setValueOneDepthZero(RuntimeHelpers.constructRubyArray(context.runtime, RubyString.newStringLight(context.runtime, 20).append(script.getString(context.runtime, 52, StringSupport.CR_7BIT)).append(script.getCallSite(140).call(context, self, currentScope.getValueThreeDepthZeroOrNil(context.nil)).asString())));
    }

    public static IRubyObject block_19$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope locals = context.getCurrentScope();
        locals.setValueZeroDepthZero(context.nil);
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        
        // Four scopes up is options; one scope up is the page block, with page in slot 0 and
        // parse_errors in slot 1.
        if (RuntimeHelpers.negate(script.getCallSite(143).call(context, self, script.getCallSite(144).call(context, self, locals.getNextCapturedScope().getNextCapturedScope().getNextCapturedScope().getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil))), context.runtime).isTrue()) {
            RubyBoolean rb = context.runtime.getFalse();
            context.pollThreadEvents();
            locals.setValueZeroDepthZero(rb);
            script.getCallSite(145).callIter(context, self, script.getCallSite(146).call(context, self, locals.getNextCapturedScope().getNextCapturedScope().getNextCapturedScope().getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil)), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 16, "block_20$RUBY$__file__,1,pattern,false,2,bin/spider.rb,99,false")));
            if (locals.getValueZeroDepthZeroOrNil(context.nil).isTrue()) {
                script.getCallSite(151).call(context, self, script.getVariable1(context.runtime, "@file", self), script.getCallSite(152).call(context, self, locals.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil)));
            }
        } else {
            script.getCallSite(153).call(context, self, script.getVariable2(context.runtime, "@file", self), script.getCallSite(154).call(context, self, locals.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil)));
        }
        // parse_errors is nil when validation didn't run or produced no array; in that case only
        // the URL is written.
        if (locals.getNextCapturedScope().getValueOneDepthZeroOrNil(context.nil).isTrue()) {
            script.getCallSite(155).callIter(context, self, locals.getNextCapturedScope().getValueOneDepthZeroOrNil(context.nil), RuntimeHelpers.createBlock(context, self, script.getBlockBody(context, 17, "block_21$RUBY$__file__,1,parse_error,false,2,bin/spider.rb,106,true")));
        }
        // flush runs on every call, even when nothing was written for this page.
        return script.getCallSite(157).call(context, self, script.getVariable4(context.runtime, "@file", self));
    }

    /**
     * Analytics check for the file branch: if page.body is nil or doesn't match the pattern, it
     * sets the page_missing_pattern of block_19 to true; a match leaves it unchanged and returns
     * nil. Example: body "abc" with /b/ matches, while /x/ makes =~ return nil and marks the page.
     */
    public static IRubyObject block_20$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope locals = context.getCurrentScope();
        locals.setValueZeroDepthZero(context.nil);
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        locals.setValueZeroDepthZero(arg);
        while (true) {
                try {
                    // skip starts as body-not-nil and then becomes the =~ match offset or nil, so
                    // a nil body counts as missing the pattern.
                    IRubyObject skip = RuntimeHelpers.negate(script.getCallSite(147).call(context, self, script.getCallSite(148).call(context, self, locals.getNextCapturedScope().getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil))), context.runtime);
                    if (skip.isTrue()) {
                        skip = script.getCallSite(149).call(context, self, script.getCallSite(150).call(context, self, locals.getNextCapturedScope().getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil)), locals.getValueZeroDepthZeroOrNil(context.nil));
                    }
                    
                    if (skip.isTrue()) {
                        return context.nil;
                    }
                    RubyBoolean rb = context.runtime.getTrue();
                    context.pollThreadEvents();
                    // Writes slot 0 of the enclosing synchronize block's scope, which block_19
                    // reads after the each finishes.
                    return locals.getNextCapturedScope().setValueZeroDepthZero(rb);
                } catch (RedoJump rj) {
                }
        }
    }

    public static IRubyObject block_21$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject parse_error = arg;
        return script.getCallSite(156).call(context, self, script.getVariable3(context.runtime, "@file", self), RubyString.newStringLight(context.runtime, 20).append(script.getString(context.runtime, 53, StringSupport.CR_7BIT)).append(parse_error.asString()));
    }

    /**
     * Analytics check for the stdout branch: same rule as block_20, but it marks slot 4 of the
     * page block's scope, one level up.
     */
    public static IRubyObject block_22$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope locals = context.getCurrentScope();
        locals.setValueZeroDepthZero(context.nil);
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        locals.setValueZeroDepthZero(arg);
        while (true) {
                try {
                    IRubyObject skip = RuntimeHelpers.negate(script.getCallSite(162).call(context, self, script.getCallSite(163).call(context, self, locals.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil))), context.runtime);
                    if (skip.isTrue()) {
                        skip = script.getCallSite(164).call(context, self, script.getCallSite(165).call(context, self, locals.getNextCapturedScope().getValueZeroDepthZeroOrNil(context.nil)), locals.getValueZeroDepthZeroOrNil(context.nil));
                    }
                    
                    if (skip.isTrue()) {
                        return context.nil;
                    }
                    RubyBoolean rb = context.runtime.getTrue();
                    context.pollThreadEvents();
                    // setValue(4, true, 1) targets depth 1, the page block, and not this block's
                    // own pattern slot.
                    return locals.setValue(4, rb, 1);
                } catch (RedoJump rj) {
                }
        }
    }

    /**
     * Prints one validation error to stdout with the validation-error prefix; this path takes no
     * lock.
     */
    public static IRubyObject block_23$RUBY$__file__(spider script, ThreadContext context, IRubyObject self, IRubyObject arg, Block block) {
        DynamicScope currentScope = context.getCurrentScope();
        RuntimeHelpers.processBlockArgument(context.runtime, block);
        IRubyObject parse_error = arg;
        return script.getCallSite(171).call(context, self, self, RubyString.newStringLight(context.runtime, 20).append(script.getString(context.runtime, 53, StringSupport.CR_7BIT)).append(parse_error.asString()));
    }

    /**
     * Runs the script body inside a top-level scope that declares the locals options, opts and
     * crawl_options; postLoad runs on both the normal and the throwing path, so the runtime's load
     * state is restored either way.
     */
    public IRubyObject load(ThreadContext context, IRubyObject self, boolean wrap) {
        try {
            RuntimeHelpers.preLoad(context, "options;opts;crawl_options,0,0,-2", wrap);
            IRubyObject result = __file__(this, context, self, IRubyObject.NULL_ARRAY, Block.NULL_BLOCK);
            RuntimeHelpers.postLoad(context);
            return result;
        } catch (Throwable t) {
            RuntimeHelpers.postLoad(context);
            throw t;
        }
    }

    /**
     * Standalone entry: runs the script in a new JRuby runtime, with the process arguments as ARGV
     * and this class's resource URL as the script file name.
     */
    public static void main(String[] args) {
        spider script = new spider();
        // Requires bin/spider.class to be visible to this class's loader, since getResource
        // returns null otherwise.
        String path = spider.class.getClassLoader().getResource("bin/spider.class").toString();
        script.setFilename(path);
        RubyInstanceConfig config = new RubyInstanceConfig();
        config.setArgv(args);
        config.setScriptFileName(path);
        Ruby ruby = Ruby.newInstance(config);
        try {
            script.load(ruby.getCurrentContext(), ruby.getTopSelf(), false);
        } catch (RaiseException re) {
            // A Ruby exit raises SystemExit, and its status becomes the JVM exit code: 1 after the
            // missing-URL message and 0 after --help. Any other Ruby exception propagates out of
            // main.
            if (!ruby.getSystemExit().isInstance(re.getException())) throw re;
            System.exit(RubyNumeric.fix2int(re.getException().callMethod(ruby.getCurrentContext(), "status")));
        }
    }
}
