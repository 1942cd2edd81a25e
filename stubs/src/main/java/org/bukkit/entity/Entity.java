// Stand-in for the Bukkit API's Entity.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
	UUID getUniqueId();
}
