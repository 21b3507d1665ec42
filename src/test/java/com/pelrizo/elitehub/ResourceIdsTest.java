package com.pelrizo.elitehub;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;

/** Every id in ResourceIds must equal the id aapt generated in R for the same type and name. */
public class ResourceIdsTest {
  @Test
  public void idsMatchGeneratedR() throws Exception {
    for (Class<?> group : ResourceIds.class.getDeclaredClasses()) {
      Class<?> generated = Class.forName(R.class.getName() + "$" + group.getSimpleName());
      for (Field field : group.getDeclaredFields()) {
        if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) continue;
        String name = group.getSimpleName() + "." + field.getName();
        assertEquals(name, generated.getField(field.getName()).getInt(null), field.getInt(null));
      }
    }
  }
}
