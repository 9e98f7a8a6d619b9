// Plain stand-in for the MARSDK host that loads this plug-in; no registry serves it.
package com.torlavio.sdk.verify;

public class UToken {
}
