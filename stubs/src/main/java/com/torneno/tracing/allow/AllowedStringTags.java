// Stand-in for the host platform: the tags that may carry strings.
package com.torneno.tracing.allow;

public enum AllowedStringTags {
  uniqueTestIdentifier
}
