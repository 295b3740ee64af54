/*
 * Host contract that lets fragments register and unregister and that hands out the current
 * IMumlaService.
 */
package se.talvitec.mumla.util;

import se.talvitec.mumla.service.IMumlaService;

public interface HumlaServiceProvider {
	void addServiceFragment(HumlaServiceFragment serviceFragment);
	void removeServiceFragment(HumlaServiceFragment serviceFragment);
	IMumlaService getService();
}
