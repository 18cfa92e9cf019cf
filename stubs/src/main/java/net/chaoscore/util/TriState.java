// Stand-in for the chaoscore library: a yes / no / no opinion answer.
package net.chaoscore.util;

public enum TriState {
    TRUE, FALSE, DEFAULT
}
