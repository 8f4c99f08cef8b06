// Stand-in for the host platform: a property to select; the stand-in selection takes none.
package com.torneno.object.selector;

public class Select {
}
