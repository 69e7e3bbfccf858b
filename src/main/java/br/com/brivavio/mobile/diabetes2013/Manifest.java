package br.com.brivavio.mobile.diabetes2013;

/**
 * The permission name must be the package name followed by ".permission.C2D_MESSAGE".
 */
public final class Manifest {
	public static final class permission {
		/**
		 * Permission para Registo no GCM
		 */
		public static final String C2D_MESSAGE = "br.com.brivavio.mobile.diabetes2013.permission.C2D_MESSAGE";
	}
}
