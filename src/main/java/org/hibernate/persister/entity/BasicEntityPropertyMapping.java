/*
 * Maps entity property paths to columns and types for one entity persister, taking identifier
 * columns, entity name and type from it. Lookups go through the inherited mapping. When a path
 * ending in ".reference" fails, toColumns, getColumnNames and toType retry it once as the matching
 * ".id" path, and they rethrow the first exception if that retry also fails. For primary-key
 * associations, initIdentifierPropertyPaths also registers "<path>.reference" paths over the
 * identifier columns, unless the associated entity resolves a property named "id".
 */
package org.hibernate.persister.entity;

import org.hibernate.MappingException;
import org.hibernate.QueryException;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.internal.util.StringHelper;
import org.hibernate.type.EntityType;
import org.hibernate.type.Type;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

/**
 * Mapping related to a given {@link org.hibernate.persister.entity.AbstractEntityPersister}
 *
 */
@Keep
@KeepClassMembers
@KeepClassMemberNames
public class BasicEntityPropertyMapping extends AbstractPropertyMapping {
	private final AbstractEntityPersister persister;

	public BasicEntityPropertyMapping(AbstractEntityPersister persister) {
		this.persister = persister;
	}

	public String[] getIdentifierColumnNames() {
		return persister.getIdentifierColumnNames();
	}

	public String[] getIdentifierColumnReaders() {
		return persister.getIdentifierColumnReaders();
	}

	public String[] getIdentifierColumnReaderTemplates() {
		return persister.getIdentifierColumnReaderTemplates();
	}

	protected String getEntityName() {
		return persister.getEntityName();
	}

	public Type getType() {
		return persister.getType();
	}

	@Override
	public String[] toColumns(String alias, String propertyName)
			throws QueryException {
		// The alias is first adjusted to the table that holds the property in the subclass
		// hierarchy, so the returned columns are qualified for that table.
		try {
			return super.toColumns( 
					AbstractEntityPersister.generateTableAlias( alias, persister.getSubclassPropertyTableNumber(propertyName) ), 
					propertyName 
				);
		}
		catch (QueryException qe) {
			// retry "x.reference" as "x.id"; on failure the original exception is rethrown
			if ( propertyName!=null && propertyName.endsWith(".reference") ) {
				try {
					// For "owner.reference" (length 15) the buffer holds 8 chars and the kept
					// prefix is "owner." (15-9 = 6 chars), giving "owner.id".
					StringBuilder path = new StringBuilder(propertyName.length() - 7);
					path.append( propertyName.substring( 0, propertyName.length()-9 ) )
							.append("id");
					String pathstring = path.toString();
					// The table number is looked up again for the rewritten path rather than
					// reused from the first attempt.
					return super.toColumns(
							AbstractEntityPersister.generateTableAlias( alias, persister.getSubclassPropertyTableNumber(pathstring) ), 
							pathstring 
					);
				}
				catch (Exception e) {}
			}
			// Reached when the path lacks the ".reference" suffix or the retry threw; any
			// exception from the retry is discarded.
			throw qe;
		}
	}

	@Override
	public String[] getColumnNames(String propertyName) {
		try {
			return super.getColumnNames(propertyName);
		}
		catch (MappingException me) {
			// retry "x.reference" as "x.id"; on failure the original exception is rethrown
			if ( propertyName!=null && propertyName.endsWith(".reference") ) {
				try {
					StringBuilder path = new StringBuilder(propertyName.length() - 7);
					path.append( propertyName.substring( 0, propertyName.length()-9 ) )
							.append("id");
					return super.getColumnNames( path.toString() );
				}
				catch (Exception e) {}
			}
			throw me;
		}
	}

	@Override
	public Type toType(String propertyName) throws QueryException {
		try {
			return super.toType(propertyName);
		}
		catch (QueryException qe) {
			// retry "x.reference" as "x.id"; on failure the original exception is rethrown
			if ( propertyName!=null && propertyName.endsWith(".reference") ) {
				try {
					StringBuilder path = new StringBuilder(propertyName.length() - 7);
					path.append( propertyName.substring( 0, propertyName.length()-9 ) )
							.append("id");
					return super.toType( path.toString() );
				}
				catch (Exception e) {}
			}
			throw qe;
		}
	}

	@Override
	protected void initIdentifierPropertyPaths(
			String path, 
			EntityType etype,
			String[] idColumns, 
			String[] idColumnReaderTemplates,
			String[] idColumnReaders,
			String[] idColumnFormulaTemplates,
			Mapping mapping) 
	throws MappingException {
		
		super.initIdentifierPropertyPaths(path, etype, idColumns, idColumnReaderTemplates, idColumnReaders, idColumnFormulaTemplates, mapping);
		
		// Only primary-key references get the extra path, and a resolvable "id" property on the
		// target entity suppresses it.
		if ( etype.isReferenceToPrimaryKey() && !hasNonIdentifierPropertyNamedId( etype, mapping ) ) {
			Type idtype = etype.getIdentifierOrUniqueKeyType(mapping);
			String idpath = extendPath(path, "reference");
			addPropertyPath( 
					idpath, 
					idtype, 
					idColumns, 
					idColumnReaderTemplates, 
					idColumnReaders,
					idColumnFormulaTemplates,
					mapping 
			);
			// After "<path>.reference" itself is registered, its nested sub-paths are registered
			// from the identifier type over the same columns.
			super.initPropertyPaths( 
					idpath, 
					idtype, 
					idColumns, 
					idColumnReaderTemplates, 
					idColumnReaders,
					idColumnFormulaTemplates,
					mapping 
			);
		}
	}

	/**
	 * Returns true when the mapping resolves a property type for "id" on the associated entity; a
	 * MappingException counts as not found.
	 */
	private boolean hasNonIdentifierPropertyNamedId(EntityType etype, Mapping mapping) {
		try {
			if ( mapping.getReferencedPropertyType( 
					etype.getAssociatedEntityName(), 
					"id" 
			) != null ) {
				return true;
			}
		}
		catch (MappingException me) {
			return false;
		}
		return false;
	}

	/**
	 * An empty path yields the bare property, e.g. "reference"; otherwise "owner" becomes
	 * "owner.reference".
	 */
	private static String extendPath(String path, String property) {
		return StringHelper.isEmpty(path) ? property : StringHelper.qualify(path, property);
	}
}
