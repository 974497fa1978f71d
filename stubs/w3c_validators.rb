# Stand-in for the w3c_validators gem and the W3C Markup Validation Service it
# posts to, neither of which can be had here. It checks the markup itself with
# REXML: each problem REXML reports becomes an error with its line.
require 'rexml/document'
require 'stringio'

module W3CValidators
  class Message
    def initialize(line, text)
      @line, @text = line, text
    end

    def to_s
      "ERROR; line #{@line}: #{@text}"
    end
  end

  class Results
    attr_reader :errors

    def initialize(errors)
      @errors = errors
    end
  end

  class MarkupValidator
    def validate_text(text)
      # Read from an IO, REXML knows the line of a problem.
      REXML::Document.new(StringIO.new(text.to_s))
      Results.new([])
    rescue REXML::ParseException => e
      # Exception#to_s of the first exception raised is REXML's own short
      # description, without the context REXML adds to its message.
      cause = e.continued_exception || e
      Results.new([Message.new(e.line, Exception.instance_method(:to_s).bind(cause).call)])
    end
  end
end
