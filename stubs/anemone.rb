# Stand-in for the Anemone gem (a web crawler), which no registry here serves.
# Written from what bin/spider calls, not from the gem: it crawls one site over
# net/http, following <a href> links to pages of the same host and port.
require 'net/http'
require 'uri'
require 'thread'

module Anemone
  def self.crawl(url, options = {})
    core = Core.new(url, options)
    yield core if block_given?
    core.run
  end

  class Page
    attr_reader :url, :body

    def initialize(url, body, content_type)
      @url, @body, @content_type = url, body, content_type.to_s
    end

    def html?
      @content_type =~ %r{\A\s*(text/html|application/xhtml\+xml)}i ? true : false
    end

    # The page's <a href> links, resolved against its URL, without #fragment.
    def links
      return [] unless html? && @body
      @body.scan(/<a\s[^>]*?href\s*=\s*["']?([^"'\s>]+)/i).map do |match|
        begin
          link = URI.join(@url.to_s, match.first)
          link.fragment = nil
          link
        rescue URI::Error
          nil
        end
      end.compact
    end
  end

  class Core
    def initialize(url, options)
      @root = URI.parse(url)
      @options = options
      @skip_patterns = []
      @blocks = []
      @cookies = (options[:cookies] || {}).dup
      @mutex = Mutex.new
    end

    def skip_links_like(patterns)
      @skip_patterns.concat(Array(patterns))
      self
    end

    def on_every_page(&block)
      @blocks << block
      self
    end

    # Threads fetch the pages; this thread runs the blocks on each page in turn
    # and queues its links.
    def run
      @disallowed = @options[:obey_robots_txt] ? robots_disallowed : []
      links, pages = Queue.new, Queue.new
      seen = { @root.to_s => true }
      links << @root
      pending = 1
      fetchers = Array.new([@options[:threads] || 1, 1].max) do
        Thread.new do
          while (url = links.pop) != :done
            response = fetch(url)
            pages << (response ? Page.new(url, response.body, response['Content-Type']) : Page.new(url, nil, nil))
          end
        end
      end
      while pending > 0
        page = pages.pop
        pending -= 1
        puts "#{page.url} Queue: #{links.size}" if @options[:verbose]
        @blocks.each { |block| block.call(page) }
        page.links.each do |link|
          next if seen[link.to_s] || !follow?(link)
          seen[link.to_s] = true
          pending += 1
          links << link
        end
      end
      fetchers.each { links << :done }
      fetchers.each { |thread| thread.join }
      self
    end

    private

    def follow?(link)
      return false unless link.host == @root.host && link.port == @root.port
      return false if @options[:skip_query_strings] && link.query
      return false if @skip_patterns.any? { |pattern| link.to_s =~ pattern }
      path = link.request_uri
      !@disallowed.any? { |rule| path.index(rule) == 0 }
    end

    # The Disallow rules of /robots.txt for User-agent: *.
    def robots_disallowed
      response = fetch(URI.join(@root.to_s, '/robots.txt'))
      return [] unless response.is_a?(Net::HTTPSuccess)
      rules, agent = [], nil
      response.body.to_s.each_line do |line|
        field, value = line.sub(/#.*/, '').split(':', 2).map { |s| s.to_s.strip }
        case field.to_s.downcase
        when 'user-agent' then agent = value
        when 'disallow' then rules << value if agent == '*' && !value.empty?
        end
      end
      rules
    end

    # The response, or nil when the page could not be fetched.
    def fetch(url)
      request = Net::HTTP::Get.new(url.request_uri)
      request['User-Agent'] = @options[:user_agent] || 'Anemone stand-in'
      (@options[:http_request_headers] || {}).each { |name, value| request[name] = value }
      cookie = @mutex.synchronize { @cookies.map { |name, value| "#{name}=#{value}" }.join('; ') }
      request['Cookie'] = cookie unless cookie.empty?
      response = Net::HTTP.start(url.host, url.port) { |http| http.request(request) }
      keep_cookies(response) if @options[:accept_cookies]
      response
    rescue StandardError, Timeout::Error
      nil
    end

    def keep_cookies(response)
      (response.get_fields('Set-Cookie') || []).each do |set_cookie|
        name, value = set_cookie.split(';').first.split('=', 2)
        @mutex.synchronize { @cookies[name.strip] = value.to_s.strip }
      end
    end
  end
end
