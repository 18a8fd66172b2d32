/*
 * Stand-in for the OneDrive SDK and service (not served; the service is a host): the client signs
 * in with the session kept from before or else the user at once, and the app folder ("approot")
 * is the provider's local folder (see CloudFolder); downloads are served by the loopback stand-in.
 */
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.cloud.host.CloudFolder;
import com.cloud.host.LoopbackServer;
import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.options.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves drive items from a local folder instead of the OneDrive service. Each request builder,
 * request and page is one Node that names a file in CloudFolder.of("ONE_DRIVE"), so reads, writes,
 * deletes and listings act on that folder. Download links point at LoopbackServer.
 */
public class OneDriveClient implements IOneDriveClient {
    private final MSAAuthenticator authenticator;

    OneDriveClient(MSAAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return authenticator;
    }

    @Override
    public IDriveRequestBuilder getDrive() {
        return new IDriveRequestBuilder() {
            @Override
            public IItemRequestBuilder getItems(String id) {
                return new Node(id);
            }

            @Override
            public IItemRequestBuilder getSpecial(String name) {
                // This stub ignores the special folder's name and gives the app folder for any
                // name, whereas the SDK addresses the named special folder.
                return new Node(null);
            }
        };
    }

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        /** Signs in with the session kept from an earlier sign-in, else on the sign-in page, which needs the activity. */
        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            MSAAuthenticator authenticator = config.getAuthenticator();
            if (authenticator.loginSilent() == null) {
                if (activity == null) {
                    callback.failure(new ClientException("No session to sign in with", null));
                    return;
                }
                authenticator.login();
            }
            callback.success(new OneDriveClient(authenticator));
        }
    }

    /** The app folder (name null) or one file in it, by name. */
    private final class Node implements IItemRequestBuilder, IItemRequest, IItemCollectionRequestBuilder,
            IItemCollectionRequest, IItemCollectionPage, IItemStreamRequestBuilder, IItemStreamRequest {
        private final String name;
        private boolean failIfExists;

        Node(String name) {
            this.name = name;
        }

        private File file() {
            if (authenticator.getUser() == null) {
                throw new ClientException("Not signed in", null);
            }
            File folder = CloudFolder.of("ONE_DRIVE");
            return name == null ? folder : new File(folder, name);
        }

        @Override
        public Node buildRequest() {
            return this;
        }

        @Override
        public Node buildRequest(List<Option> options) {
            for (Option option : options) {
                // Only a conflict behavior of "fail" is read here, and only put heeds it, whereas
                // the SDK sends every option with the request.
                failIfExists |= "@name.conflictBehavior".equals(option.getName()) && "fail".equals(option.getValue());
            }
            return this;
        }

        @Override
        public Node getChildren() {
            return this;
        }

        @Override
        public Node getContent() {
            return this;
        }

        @Override
        public Node byId(String id) {
            return new Node(id);
        }

        @Override
        public void delete() {
            if (!file().delete()) {
                throw new ClientException("Could not delete " + name, null);
            }
        }

        @Override
        public Node get() {
            file();
            return this;
        }

        @Override
        public IItemCollectionRequestBuilder getNextPage() {
            return null;
        }

        @Override
        public List<Item> getCurrentPage() {
            List<Item> items = new ArrayList<>();
            File[] files = file().listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                items.add(item(files[i]));
            }
            return items;
        }

        @Override
        public Item put(byte[] content) {
            File file = file();
            if (failIfExists && file.exists()) {
                throw new ClientException(name + " exists already", null);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(content);
            } catch (IOException e) {
                throw new ClientException("Could not write " + name, e);
            }
            return item(file);
        }

        private Item item(File file) {
            Item item = new Item();
            item.id = item.name = file.getName();
            item.folder = file.isDirectory() ? new Folder() : null;
            item.getRawObject().addProperty("@content.downloadUrl", LoopbackServer.url("ONE_DRIVE/" + file.getName()));
            return item;
        }
    }
}
