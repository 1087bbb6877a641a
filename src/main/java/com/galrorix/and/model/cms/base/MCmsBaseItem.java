/*
 * Describes a CMS item definition by name, identifier, template and whether it can be
 * instantiated, with all fields read-only once parsed.
 */
package com.galrorix.and.model.cms.base;

import com.galrorix.and.model.base.MBase;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class MCmsBaseItem extends MBase {

  private String name;
  private String identifier;
  private boolean instantiable;
  private String template;

  public String getName() {
    return name;
  }

  public String getIdentifier() {
    return identifier;
  }

  public boolean isInstantiable() {
    return instantiable;
  }

  public String getTemplate() {
    return template;
  }
}
