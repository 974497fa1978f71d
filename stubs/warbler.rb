# Stand-in for the Warbler gem, the host that loads config/warble.rb and packs
# the jar. It is not rebuilt: it only keeps what config/warble sets.
require 'rubygems'
require 'rake'

module Warbler
  class Config
    attr_accessor :dirs, :includes, :gems

    def initialize
      @gems = []
      yield self if block_given?
    end
  end
end
