package ZenriRa;

/**
 * A dialect that differs from the others in its settings only: the driver class it loads by
 * default, how it quotes names, whether names carry a schema or catalog, and its paging. Each
 * database's subclass passes its values.
 */
public abstract class ConfiguredDialect extends DbDriver {
  private final String defaultDriverClassName;
  private final String identifierFormat;
  private final boolean schemas;
  private final boolean catalogs;
  private final boolean paging;
  private final boolean legacyPaging;

  protected ConfiguredDialect(String defaultDriverClassName, String identifierFormat, boolean schemas, boolean catalogs, boolean paging, boolean legacyPaging) {
    this.defaultDriverClassName = defaultDriverClassName;
    this.identifierFormat = identifierFormat;
    this.schemas = schemas;
    this.catalogs = catalogs;
    this.paging = paging;
    this.legacyPaging = legacyPaging;
  }

  @Override
  public String getDefaultDriverClassName() {
    return defaultDriverClassName;
  }

  @Override
  public String getIdentifierFormat() {
    return identifierFormat;
  }

  @Override
  public boolean supportsSchemas() {
    return schemas;
  }

  @Override
  public boolean supportsCatalogs() {
    return catalogs;
  }

  @Override
  public boolean supportsPaging() {
    return paging;
  }

  @Override
  public boolean usesLegacyPaging() {
    return legacyPaging;
  }

  /** A fresh instance of the same dialect, made by its no-argument constructor. */
  @Override
  public DbDriver createDriver() {
    try {
      return getClass().getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
