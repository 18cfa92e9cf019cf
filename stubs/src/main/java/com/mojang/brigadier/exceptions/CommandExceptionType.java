// Stand-in for brigadier (host library): a kind of command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {}
