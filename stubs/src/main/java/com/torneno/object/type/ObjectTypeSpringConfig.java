// Stand-in for the host platform's object type configuration; the stand-in selection needs no beans.
package com.torneno.object.type;

import org.springframework.context.annotation.Configuration;

@Configuration
public class ObjectTypeSpringConfig {
}
