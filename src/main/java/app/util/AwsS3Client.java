package app.util;

import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's one S3 client, made from the accessKey/secretKey properties it is given.
 */
public class AwsS3Client {

	/**
	 * Null until loadCredentials runs; the static methods use it without checking.
	 */
	public static AmazonS3 s3Client;

	public static AmazonS3 getInstance() {
		return s3Client;
	}

	@SuppressWarnings("deprecation")
	public static void loadCredentials(InputStream credentials) throws IOException {
		AmazonS3Client client = new AmazonS3Client(new PropertiesCredentials(credentials));
		// Bucket in the path: the bucket names hold dots, and the backup "bucket" holds slashes.
		// The buckets are in us-east-1; named, so the client asks no other region endpoint for them.
		client.setRegion(Region.getRegion(Regions.US_EAST_1));
		client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
		// Assigned last, so the field holds a client only once its region and options are set.
		s3Client = client;
	}

	public static InputStream getDataForObjectInputStream(String bucket, String key) {
		// The caller must close the returned stream; it holds the HTTP connection open.
		return s3Client.getObject(bucket, key).getObjectContent();
	}

	/**
	 * Stores the bytes as a publicly readable object; kind "image" is sent as a JPEG.
	 */
	public static void createObjectForBucket(String bucket, String key, byte[] data, String kind) {
		ObjectMetadata metadata = new ObjectMetadata();
		// With the length known, the SDK does not have to buffer the stream to measure it.
		metadata.setContentLength(data.length);
		// The kind is compared ignoring case; any other kind is stored as
		// application/octet-stream.
		metadata.setContentType(kind.equalsIgnoreCase("image") ? "image/jpeg" : "application/octet-stream");
		s3Client.putObject(new PutObjectRequest(bucket, key, new ByteArrayInputStream(data), metadata)
				.withCannedAcl(CannedAccessControlList.PublicRead));
	}
}
