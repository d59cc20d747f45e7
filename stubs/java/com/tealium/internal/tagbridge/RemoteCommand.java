// Stand-in for Tealium's remote command type (native code that tags may call), which Maven
// Central does not serve. Only the type is needed: the stand-in Tealium runs no tags.
package com.tealium.internal.tagbridge;

public abstract class RemoteCommand {
}
